/*
 * Holds a favourite entity's fields: its key, name, time text, owner id and channel list, with
 * plain getters and setters. The nested converter turns the list into Gson JSON for the column,
 * and back again when a row is read.
 */
package com.greendao.gen;

import com.bradelin.hdwificambrazil.main.favorite.AisleModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of device channels saved by a user; the channels are stored as one JSON text column.
 */
public class FavoriteModel implements Serializable {
    private Long id;
    private String fname;
    private String ftime;
    private String userid;
    private List<AisleModel> aisleModels;

    public FavoriteModel() {
    }

    public FavoriteModel(Long id, String fname, String ftime, String userid, List<AisleModel> aisleModels) {
        this.id = id;
        this.fname = fname;
        this.ftime = ftime;
        this.userid = userid;
        this.aisleModels = aisleModels;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public List<AisleModel> getAisleModels() {
        return aisleModels;
    }

    public void setAisleModels(List<AisleModel> aisleModels) {
        this.aisleModels = aisleModels;
    }

    /** Stores the channel list as JSON text and reads it back. */
    public static class AisleModelConverter implements PropertyConverter<List<AisleModel>, String> {
        /**
         * One Gson instance serves every conversion in both directions.
         */
        private static final Gson GSON = new Gson();

        @Override
        public List<AisleModel> convertToEntityProperty(String databaseValue) {
            // The TypeToken keeps the element type, so the JSON comes back as AisleModel objects
            // rather than maps. A null column value gives a null list.
            return GSON.fromJson(databaseValue, new TypeToken<List<AisleModel>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(List<AisleModel> entityProperty) {
            // A null list is written as the text "null", which reads back as null.
            return GSON.toJson(entityProperty);
        }
    }
}

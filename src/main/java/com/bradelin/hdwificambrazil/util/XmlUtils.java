/*
 * Turns a dom4j element that lists a device's capabilities into a DeviceCapBean by walking its
 * child elements. parseCAP first checks that the root is named Device, then looks at three kinds
 * of direct child section: a per-channel function list, an SD card function list and a general
 * function list. Every name comparison ignores case. Flag fields are set only when the element's
 * text equals "true" (any case), so an absent or non-true element leaves the field as
 * DeviceCapBean's constructor set it. Text-valued elements are copied over unchanged, and nothing
 * is kept between calls.
 */
package com.bradelin.hdwificambrazil.util;

import com.bradelin.hdwificambrazil.model.advance.DeviceCapBean;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Holds only a static method and keeps no state, so it can be called from any thread without
 * shared data between calls.
 */
public class XmlUtils {
	/**
	 * Returns null only when the root is not named Device. Otherwise it returns a new bean even
	 * when no child is recognised. Text fields take the value of the last matching element. Flag
	 * fields are only ever switched on, so a later "false" never clears a "true" seen earlier.
	 */
	public static DeviceCapBean parseCAP(Element cap) {
		if (!"Device".equalsIgnoreCase(cap.getName())) {
			return null;
		}
		
		DeviceCapBean capBean = new DeviceCapBean();
		// Only direct children of Device are examined here, and children with unrecognised names
		// fall through every branch and are ignored.
		Iterator<?> elementIte = cap.elementIterator();
		while (elementIte.hasNext()) {
			Element element = (Element)elementIte.next();
			if ("FunctionListAboutChannel".equalsIgnoreCase(element.getName())) {
				// Only the first child is looked at; if it is not ChannelList, the whole channel
				// block is skipped. If FunctionListAboutChannel has no child elements, the block
				// is skipped as well.
				Element listElement = element.elements().isEmpty() ? null : element.elements().get(0);
				if (listElement != null && "ChannelList".equalsIgnoreCase(listElement.getName())) {
					// Every Channel element writes into the same bean, so results from several
					// channels merge. For example, if channel one has ColorNight TRUE and channel
					// two has ColorNight false, ColorNight stays true, while ColorNightDetail ends
					// up with channel two's text.
					Iterator<?> ChannelIte = listElement.elementIterator();
					while (ChannelIte.hasNext()) {
						Element ChannelEle = (Element)ChannelIte.next();
						if ("Channel".equalsIgnoreCase(ChannelEle.getName())) {
							// Each attribute's value is assigned to ChannelID in turn, whatever
							// the attribute's name, so the last attribute in the list wins. A
							// Channel with no attributes leaves ChannelID as it was.
							List<?> atts = ChannelEle.attributes();
							Iterator<?> attIte = atts.iterator();
							while (attIte.hasNext()) {
								Attribute att = (Attribute)attIte.next();
								String chStr = att.getValue();
								capBean.ChannelID = chStr;
							}
							
							Iterator<?> elementIte2 = ChannelEle.elementIterator();
							while (elementIte2.hasNext()) {
								Element element2 = (Element)elementIte2.next();
								
								// The constant here is upper case, but equalsIgnoreCase makes it
								// match "true", "True" or "TRUE" just like the other flag checks.
								if ("ColorNight".equalsIgnoreCase(element2.getName())) {
									String value = element2.getText();
									if ("TRUE".equalsIgnoreCase(value)) {
										capBean.ColorNight = true;
									}
									
								} else if ("ColorNightDetail".equalsIgnoreCase(element2.getName())) {
									// Detail text is stored as is, including surrounding
									// whitespace, because getText is used rather than a trimmed
									// variant.
									String value = element2.getText();
									capBean.ColorNightDetail = value;
									
								} else if ("IntelligentNight".equalsIgnoreCase(element2.getName())) {
									String value = element2.getText();
									if ("TRUE".equalsIgnoreCase(value)) {
										capBean.IntelligentNight = true;
									}
									
								} else if ("IntelligentNightDetail".equalsIgnoreCase(element2.getName())) {
									String value = element2.getText();
									capBean.IntelligentNightDetail = value;
									
								} else if ("IntelligentNight".equalsIgnoreCase(element2.getName())) {
									String value = element2.getText();
									if ("TRUE".equalsIgnoreCase(value)) {
										capBean.IntelligentNight = true;
									}
									
								} else if ("MotionSenstive".equalsIgnoreCase(element2.getName())) {
									// Each sensitivity level is an independent child with its own
									// flag, so several levels can be marked true at once. A level
									// that is absent or not "true" leaves its flag untouched.
									Iterator<?> detailIte = element2.elementIterator();
									while (detailIte.hasNext()) {
										Element detailEle = (Element)detailIte.next();
										if ("Highest".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.Highest = true;
											}
										} else if ("Higher".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.Higher = true;
											}
										} else if ("High".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.High = true;
											}
										} else if ("Middle".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.Middle = true;
											}
										} else if ("Low".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.Low = true;
											}
										} else if ("Lower".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.Lower = true;
											}
										} else if ("Lowest".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.Lowest = true;
											}
										}
									}
									
									
								} else if ("IrCutMode".equalsIgnoreCase(element2.getName())) {
									// These capability fields are strings, so a supported mode is
									// recorded as the literal "true" rather than a boolean.
									// Callers must compare strings to read them.
									Iterator<?> detailIte = element2.elementIterator();
									while (detailIte.hasNext()) {
										Element detailEle = (Element)detailIte.next();
										if ("VariableInfrared".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.IrCutMode_VariableInfrared = "true";
											}
										} else if ("VariableWhite".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.IrCutMode_VariableWhite = "true";
											}
										}
									}
									
									
								} else if ("ImageMode".equalsIgnoreCase(element2.getName())) {
									// Only the first attribute is read, whatever its name, and it
									// decides ImageMode_enable independently of the Normal,
									// FaceNoExposure and LicensePlate children parsed below.
									Attribute att = ((Attribute)element2.attribute(0));
									if (att != null) {
										String value = att.getValue();
										if ("true".equalsIgnoreCase(value)) {
											capBean.ImageMode_enable = "true";
										}
									}
									
									Iterator<?> detailIte = element2.elementIterator();
									while (detailIte.hasNext()) {
										Element detailEle = (Element)detailIte.next();
										if ("Normal".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.ImageMode_Normal = "true";
											}
										} else if ("FaceNoExposure".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.ImageMode_FaceNoExposure = "true";
											}
										} else if ("LicensePlate".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.ImageMode_LicensePlate = "true";
											}
										}
									}
									
								} else if ("SmartEvent".equalsIgnoreCase(element2.getName())) {
									// Only the PeopleDetect child is recognised under SmartEvent,
									// and any other smart event children are ignored.
									Iterator<?> detailIte = element2.elementIterator();
									while (detailIte.hasNext()) {
										Element detailEle = (Element)detailIte.next();
										if ("PeopleDetect".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.SmartEvent_PeopleDetect = "true";
											}
										}
									}
								}
								
								// This test stands outside the else-if chain above, so it runs for
								// every child. It acts only when the name is AudioAlarmType, which
								// none of the chain's branches accept, so each child still lands
								// in at most one branch.
								if ("AudioAlarmType".equalsIgnoreCase(element2.getName())) {
									// Each alarm sound is a separate child mapped to its own
									// string field. For example, a Custom child with text "TRUE"
									// sets AudioAlarmType_Custom to "true", while a Custom child
									// with text "1" leaves it unchanged.
									Iterator<?> detailIte = element2.elementIterator();
									while (detailIte.hasNext()) {
										Element detailEle = (Element)detailIte.next();
										if ("Custom".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_Custom = "true";
											}
										} else if ("Alarm".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_Alarm = "true";
											}
										} else if ("dog".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_dog = "true";
											}
										} else if ("warning".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_warning = "true";
											}
										} else if ("monitoring".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_monitoring = "true";
											}
										} else if ("welcome".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_welcome = "true";
											}
										} else if ("DeepWater".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_DeepWater = "true";
											}
										} else if ("PrivateTerritory".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_PrivateTerritory = "true";
											}
										} else if ("DangerZone".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_DangerZone = "true";
											}
										} else if ("ValuableObjects".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_ValuableObjects = "true";
											}
										} else if ("HighWarning".equalsIgnoreCase(detailEle.getName())) {
											String value = detailEle.getText();
											if ("true".equalsIgnoreCase(value)) {
												capBean.AudioAlarmType_HighWarning = "true";
											}
										}
									}
								}
							}
							
							
						}
					}
				}
				
			} else if ("FunctionListSdCard".equalsIgnoreCase(element.getName())) {
				// Same first-child rule as for the channel list: only the first child is checked
				// for fast_playback, and an empty FunctionListSdCard is skipped.
				Element listElement = element.elements().isEmpty() ? null : element.elements().get(0);
				// Only the first child of FunctionListSdCard is checked. If fast_playback appears
				// after some other element, fastPlayback is not set.
				if (listElement != null && "fast_playback".equalsIgnoreCase(listElement.getName())) {
					String value = listElement.getText();
					if ("true".equalsIgnoreCase(value)) {
						capBean.fastPlayback = true;
					}
				}
				
			} else if ("FunctionList".equalsIgnoreCase(element.getName())) {
				// Unlike the other two sections, this loop visits every child, so AudioAlarm and
				// cloud_upgrade are found at any position. If either appears more than once, its
				// last text wins.
				Iterator<?> FunctionListIte = element.elementIterator();
				while (FunctionListIte.hasNext()) {
					Element functionElement = (Element)FunctionListIte.next();
					
					if ("AudioAlarm".equalsIgnoreCase(functionElement.getName())) {
						String value = functionElement.getText();
						// The raw text is kept here instead of being reduced to a flag, so callers
						// receive whatever value the device reported.
						capBean.AudioAlarm = value;
					} else if ("cloud_upgrade".equalsIgnoreCase(functionElement.getName())) {
						String value = functionElement.getText();
						capBean.cloud_upgrade = value;
					}
				}
				
			}
		}
		// The bean is returned even when every section was missing or skipped, so a non-null
		// result only means the root was named Device.
		return capBean;
	}
}

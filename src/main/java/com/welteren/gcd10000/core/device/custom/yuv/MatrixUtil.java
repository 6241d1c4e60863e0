/*
 * Static wrappers over android.opengl.Matrix for 4x4 column-major float matrices. Every method
 * except multiply forwards its arguments unchanged, and offset is the index in m where the matrix
 * starts.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.opengl.Matrix;

/**
 * The 4x4 matrix operations of YuvShaderProgram, column-major as OpenGL takes them.
 */
public class MatrixUtil {

    /**
     * Scratch product for multiply, shared by every caller; the lock on it keeps two products
     * computed at the same time from overwriting each other.
     */
    private static final float[] temp = new float[16];

    public static void setIdentity(float[] m, int offset) {
        Matrix.setIdentityM(m, offset);
    }

    public static void translate(float[] m, int offset, float x, float y, float z) {
        Matrix.translateM(m, offset, x, y, z);
    }

    public static void perspective(float[] m, int offset, float fovy, float aspect, float zNear, float zFar) {
        Matrix.perspectiveM(m, offset, fovy, aspect, zNear, zFar);
    }

    public static void setLookAt(float[] m, int offset, float eyeX, float eyeY, float eyeZ, float centerX,
                                 float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(m, offset, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * result = lhs * rhs; result may be lhs or rhs itself.
     */
    public static void multiply(float[] result, float[] lhs, float[] rhs) {
        // Matrix.multiplyMM leaves the result undefined when it overlaps an input, so the product
        // goes to temp first and is then copied, which lets result be lhs or rhs.
        synchronized (temp) {
            Matrix.multiplyMM(temp, 0, lhs, 0, rhs, 0);
            System.arraycopy(temp, 0, result, 0, 16);
        }
    }
}

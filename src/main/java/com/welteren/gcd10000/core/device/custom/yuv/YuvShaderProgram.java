/*
 * Wraps one OpenGL ES 2.0 program that draws a full-screen quad, textured either from one RGB
 * texture (mode 1) or from three one-channel Y, U and V textures that the fragment shader turns
 * into RGB (mode 2). Calls must run in order: initProgram compiles and links, looks up locations
 * and generates textures; setVertexCoords fills the coordinate buffers; draw then runs per frame.
 * draw uploads the frame, sets uniforms, rebuilds the MVP matrix only while matrixDirty is set and
 * draws a four-vertex triangle strip. Every GL call needs the owning GL context current on the
 * calling thread.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.welteren.gcd10000.core.util.CoreHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * 进行初始化PROGRAM、绑定纹理BITMAP或者纹理YUV三个图层，调用OpenGL的渲染方法draw等方法
 */
public class YuvShaderProgram {
    /**
     * shader的顶点程序，主要负责计算视频画面的每一个顶点的位置（经过变换矩阵之后的）
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 vPosition;\n" +
                    "attribute vec2 a_texCoord;\n" +
                    "varying vec2 tc;\n" +
                    "void main() {\n" +
                    "\t\tgl_Position = uMVPMatrix * vPosition;\n" +
                    "\t\ttc = a_texCoord;\n" +
                    "}\n";
    /**
     * shader的片段程序，Bitmap模式直接采样RGB纹理，YUV模式将3个YUV分量的值换算到RGB空间
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform   highp int       fragMode;\n" +
                    "uniform   highp sampler2D colorRGB;\n" +
                    "uniform sampler2D tex_y;\n" +
                    "uniform sampler2D tex_u;\n" +
                    "uniform sampler2D tex_v;\n" +
                    "varying vec2 tc;\n" +
                    "void main() {\n" +
                    "\t \thighp vec4 pixelColor;\n" +
                    "  \tif(fragMode == 1){ //CGImageRef->RGB565\n" +
                    "        pixelColor = texture2D(colorRGB, tc);\n" +
                    "    \t} else if(fragMode == 2){//Y-U-V\n" +
                    "\t\t\tvec4 c = vec4((texture2D(tex_y, tc).r - 16./255.) * 1.164);\n" +
                    "\t\t\tvec4 U = vec4(texture2D(tex_u, tc).r - 128./255.);\n" +
                    "\t\t\tvec4 V = vec4(texture2D(tex_v, tc).r - 128./255.);\n" +
                    "\t\t\tc += V * vec4(1.596, -0.813, 0, 0);\n" +
                    "\t\t\tc += U * vec4(0, -0.392, 2.017, 0);\n" +
                    "\t\t\tc.a = 1.0;\n" +
                    "\t\t\tpixelColor = c;\n" +
                    "\t\t}\n" +
                    "\t\tgl_FragColor = pixelColor;\n" +
                    "}\n";
    /**
     * 画面四个顶点坐标（标准化坐标）
     */
    static float VERTEX_COORDS[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * 四个顶点对应的纹理坐标
     */
    private static float TEX_COORDS[] = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    //==========以上为静态变量以及静态常量=============================================

    private int chromaHeight;
    /**
     * Half the video size with integer division, set in draw when the size changes: 1280x720 gives
     * 640x360, and a width of 641 gives 320.
     */
    private int chromaWidth;
    /**
     * OpenGL的Shader程序ID
     */
    private int programId = 0;
    /**
     * 传递画面四个顶点坐标的Buffer（这只是一个标准化坐标来描述位置）
     */
    private ByteBuffer vertexBuffer;
    /**
     * 四个顶点对应的纹理坐标的Buffer
     */
    private ByteBuffer texCoordBuffer;
    /**
     * Locations filled by initProgram; -1 means the name was not found, and GL ignores glUniform
     * calls made at location -1.
     */
    private int positionHandle = -1;
    private int texCoordHandle = -1;
    private int mvpMatrixHandle = -1;
    private int fragModeHandle = -1;
    private int colorRgbHandle = -1;
    private int texYHandle = -1;
    private int texUHandle = -1;
    private int texVHandle = -1;

    /**
     * 解码后的原始Y纹理的索引
     */
    private int yTexture = -1;
    /**
     * 解码后的原始U纹理的索引
     */
    private int uTexture = -1;
    /**
     * 解码后的原始V纹理的索引
     */
    private int vTexture = -1;
    /**
     * 存放BMP格式纹理的索引
     */
    private int rgbTexture = -1;
    /**
     * 是否已经初始化过Shader程序
     */
    private boolean initialized = false;
    /**
     * Subtracted from 90 to give the perspective angle; written from outside between frames.
     */
    public float rate = 0;
    /**
     * 最终的变换矩阵，等于projectionMatrix * rotationMatrix * translationMatrix
     */
    float[] mvpMatrix = new float[16];
    /**
     * Translation by (-transX, transY, 0), rebuilt from identity each time the matrix is dirty.
     */
    float[] translationMatrix = new float[16];
    /** 由观察点生成的视图矩阵 */
    float[] rotationMatrix = new float[16];
    /**
     * Perspective with angle 90 - rate, aspectRatio, near plane 0.001 and far plane 1000.
     */
    float[] projectionMatrix = new float[16];

    /**
     * Pan offsets; transX is negated when the translation is built, transY is used as is.
     */
    public float transX = 0;
    public float transY = 0;
    /**
     * 透视投影使用的宽高比
     */
    private float aspectRatio = 0;
    /**
     * 上次绘制时的视频宽度/高度，-1表示尚未绘制过YUV画面
     */
    private int videoWidth = -1, videoHeight = -1;
    /**
     * 如果在onDrawFrame()中MVPMatrix没有改变则不用重新计算为true表示已改变，false没有改变
     */
    public boolean matrixDirty = false;

    /**
     * All GL setup waits for initProgram, so an instance can be created before any GL context
     * exists.
     */
    public YuvShaderProgram(int reserved) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 进行OpenGL的初始化Shader的编译，程序创建，链接
     */
    public void initProgram() {
        // An existing positive programId is kept, so a second call does not relink; if linking
        // fails programId stays 0 and draw returns early.
        if (programId <= 0) {
            programId = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        positionHandle = GLES20.glGetAttribLocation(programId, "vPosition");
        if (positionHandle == -1) {
            CoreHelper.logError("Could not get attribute location for vPosition");
        }
        texCoordHandle = GLES20.glGetAttribLocation(programId, "a_texCoord");
        if (texCoordHandle == -1) {
            CoreHelper.logError("Could not get attribute location for a_texCoord");
        }
        mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        if (mvpMatrixHandle == -1) {
            CoreHelper.logError("Could not get attrib location for uMVPMatrix");
        }
        fragModeHandle = GLES20.glGetUniformLocation(programId, "fragMode");
        if (fragModeHandle == -1) {
            CoreHelper.logError("Could not get uniform location for m_fragModeHandle");
        }

        colorRgbHandle = GLES20.glGetUniformLocation(programId, "colorRGB");
        if (colorRgbHandle == -1) {
            CoreHelper.logError("Could not get uniform location for m_colorRGBHandle");
        }

        texYHandle = GLES20.glGetUniformLocation(programId, "tex_y");
        if (texYHandle == -1) {
            CoreHelper.logError("Could not get uniform location for tex_y");
        }
        texUHandle = GLES20.glGetUniformLocation(programId, "tex_u");
        if (texUHandle == -1) {
            CoreHelper.logError("Could not get uniform location for tex_u");
        }
        texVHandle = GLES20.glGetUniformLocation(programId, "tex_v");
        if (texVHandle == -1) {
            CoreHelper.logError("Could not get uniform location for tex_v");
        }

        // Set even when a lookup failed; draw guards on programId, and failed lookups only show in
        // the log.
        initialized = true;
        createTextures();
    }

    /** 创建Texture（BMP格式的和YUV格式三组都需要） */
    public void createTextures() {
        // Each of the four ids is generated only while its field is negative, so later calls leave
        // existing textures alone; all four are made whatever the mode.
        if (rgbTexture < 0) {
            if (rgbTexture >= 0) {
                int[] texturesArr = new int[]{rgbTexture};
                GLES20.glDeleteTextures(1, texturesArr, 0);
            }
            int[] texturesArr = new int[1];
            GLES20.glGenTextures(1, texturesArr, 0);
            rgbTexture = texturesArr[0];
        }

        if (yTexture < 0) {
            if (yTexture >= 0) {
                int[] texturesArr = new int[]{yTexture};
                GLES20.glDeleteTextures(1, texturesArr, 0);
            }
            int[] texturesArr = new int[1];
            GLES20.glGenTextures(1, texturesArr, 0);
            yTexture = texturesArr[0];
        }
        if (uTexture < 0) {
            if (uTexture >= 0) {
                int[] texturesArr = new int[]{uTexture};
                GLES20.glDeleteTextures(1, texturesArr, 0);
            }
            int[] texturesArr = new int[1];
            GLES20.glGenTextures(1, texturesArr, 0);
            uTexture = texturesArr[0];
        }
        if (vTexture < 0) {
            if (vTexture >= 0) {
                int[] texturesArr = new int[]{vTexture};
                GLES20.glDeleteTextures(1, texturesArr, 0);
            }
            int[] texturesArr = new int[1];
            GLES20.glGenTextures(1, texturesArr, 0);
            vTexture = texturesArr[0];
        }
    }

    /**
     * Returns without any GL call for a null or recycled bitmap; the texture sits on unit 0,
     * matching colorRGB set to 0 in draw, and GLUtils.texImage2D takes size and format from the
     * bitmap on every upload.
     */
    public void uploadBitmap(int textureId, Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        GLES20.glDisable(GLES20.GL_TEXTURE_2D);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
    }

    /**
     * 将一个YUV平面的数据上传到指定纹理单元textureUnit上的纹理textureId
     */
    public void uploadPlane(int textureUnit, int textureId, Buffer plainArr, int w, int h) {
        GLES20.glDisable(GLES20.GL_TEXTURE_2D);
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plainArr);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    /** 必要时重新计算变换矩阵并导入OpenGL中，根据不同的类型（yuv/bmp）来画 */
    public void draw(int fragMode, Bitmap bmp, Buffer[] yuvArr, int videoWidth, int videoHeight) {
        // No GL state is touched until the program exists.
        if (programId <= 0) {
            return;
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);// 清除深度缓冲与颜色缓冲
        GLES20.glUseProgram(programId);// 指定使用某套shader程序
        // 准备坐标数据
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);// 启用顶点的句柄
        // 准备纹理坐标数据
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // A non-null yuvArr takes this path whatever fragMode is, while the shader samples by
        // fragMode, so the caller must pass both consistently.
        if (yuvArr != null) {
            // All three ids at 0 are treated as missing: they are reset to -1 so createTextures
            // generates them again.
            if ((yTexture == 0) && (uTexture == 0) && (vTexture == 0)) {
                vTexture = uTexture = yTexture = -1;
                createTextures();
            }

            // The stored size starts at -1, so the first YUV frame with a real size enters here
            // and marks the matrix dirty.
            if ((this.videoWidth != videoWidth) || (this.videoHeight != videoHeight)) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                chromaWidth = videoWidth / 2;
                chromaHeight = videoHeight / 2;
                // Landscape frames end with an aspect ratio of 1.0; portrait frames use height
                // over width.
                if (videoWidth > videoHeight) {
                    if (videoHeight > 0) {
                        aspectRatio = videoWidth / videoHeight;
                    } else {
                        aspectRatio = 0;
                    }
                    // 横向画面固定使用1.0的宽高比
                    aspectRatio = 1.0f;
                } else {
                    if (videoWidth > 0) {
                        aspectRatio = videoHeight / videoWidth;
                    } else {
                        aspectRatio = 0;
                    }
                }
                matrixDirty = true;
            }
            // 生成视频纹理，将图像数据通过视频纹理传递给FRAGMENT
            uploadPlane(GLES20.GL_TEXTURE0, yTexture, yuvArr[0], videoWidth, videoHeight);
            uploadPlane(GLES20.GL_TEXTURE1, uTexture, yuvArr[1], chromaWidth, chromaHeight);
            uploadPlane(GLES20.GL_TEXTURE2, vTexture, yuvArr[2], chromaWidth, chromaHeight);
            GLES20.glUniform1i(texYHandle, 0);
            GLES20.glUniform1i(texUHandle, 1);
            GLES20.glUniform1i(texVHandle, 2);
        }
        // Bitmap
        else if (fragMode == 1 && bmp != null) {
            // Bitmap mode never takes an aspect from the bitmap; if no YUV frame has set one, 1.0
            // keeps the projection from getting an aspect of 0.
            if (aspectRatio == 0) {
                aspectRatio = 1.0f;
                matrixDirty = true;
            }
            uploadBitmap(rgbTexture, bmp);
            GLES20.glUniform1i(colorRgbHandle, 0); // 1个整型向量或单个整型变量
        }
        // 将fragMode传递给当前shader
        GLES20.glUniform1i(fragModeHandle, fragMode); // fragMode
        if (matrixDirty) {
            // 计算变换矩阵
            MatrixUtil.setIdentity(translationMatrix, 0);
            MatrixUtil.translate(translationMatrix, 0, -transX, transY, 0.0f);
            MatrixUtil.perspective(projectionMatrix, 0, 90 - rate, aspectRatio, 0.001f, 1000f);
            MatrixUtil.setLookAt(rotationMatrix, 0, 0.0f, 0f, 1.0f, 0f,0f, 0f, 0f, 1f, 0f);
            // 计算最终的变换矩阵 projectionMatrix * rotationMatrix * translationMatrix
            MatrixUtil.multiply(mvpMatrix, rotationMatrix, translationMatrix);
            MatrixUtil.multiply(mvpMatrix, projectionMatrix, mvpMatrix);
            Log.e("test_monitor", "mMVPMatrix is change");
            matrixDirty = false;

        }
        // The four strip vertices (-1,-1), (1,-1), (-1,1), (1,1) take texture coordinates (0,1),
        // (1,1), (0,0), (1,0), so texture row 0 lands at the top of the screen.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);// 传入最终的变换矩阵
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); // 以三角形带绘制两个三角形，组成矩形画面
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Clears whatever framebuffer is bound in the context current on the calling thread to opaque
     * black.
     */
    public void clear() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);// 清除深度缓冲与颜色缓冲
    }

    /** 创建OpenGL程序 */
    public int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();// 创建程序
        // On link failure the program is deleted and 0 is returned, which initProgram stores and
        // draw treats as not built.
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);// 链接程序
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);// 获取链接程序的结果
            if (linkStatus[0] != GLES20.GL_TRUE) {
                CoreHelper.logError("Could not link program: ");
                CoreHelper.logError(GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /** 根据传进来的类型和源码，创建并编译Shader，并将ID返回,失败时返回0 */
    private int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);// 创建着色器，类型为GL_VERTEX_SHADER或GL_FRAGMENT_SHADER
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);// 添加着色器的源代码
            GLES20.glCompileShader(shader);// 编译着色器
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);// 获取编译着色器的结果
            // A failed compile is logged, the shader deleted and 0 returned.
            if (compiled[0] == 0) {
                CoreHelper.logError("Could not compile shader " + shaderType);
                CoreHelper.logError(GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /** 把四个顶点坐标传给buffer，并在首次调用时准备纹理坐标的buffer */
    void setVertexCoords(float[] vertexs) {
        // Direct native-order memory lets GL read the floats by pointer: 8 floats take 32 bytes,
        // and the stride 8 in draw means 2 floats per vertex. Writes go through a float view,
        // which leaves this buffer's position alone. The texture coordinates never change, so that
        // buffer is built only once.
        vertexBuffer = ByteBuffer.allocateDirect(vertexs.length * 4);
        vertexBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer.asFloatBuffer().put(vertexs);
        vertexBuffer.position(0);
        if (texCoordBuffer == null) {
            texCoordBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4);
            texCoordBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer.asFloatBuffer().put(TEX_COORDS);
            texCoordBuffer.position(0);
        }
    }

}

/*
 * Bridges a GLSurfaceView to YuvShaderProgram. Callers pick Bitmap mode 1 or YUV mode 2 and the
 * frame size with init, then push frames through updateYuv or updateBmp. Each of those stores the
 * frame under the renderer's own lock and asks the view to render. On the GL thread,
 * onSurfaceCreated builds a fresh program, and onDrawFrame takes the same lock, copies the public
 * zoom and pan fields into the program and draws the frame kept for the current mode. Sharing the
 * lock stops a frame from being overwritten while it is uploaded.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 负责将YUV数据或Bitmap画面渲染到GLSurfaceView上
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    /**
     * 渲染YUV使用的一个OpenGL程序
     */
    private YuvShaderProgram glProgram = new YuvShaderProgram(0);
    /**
     * 用作显示视频的SurfaceView，里面封装了OpenGL画布
     */
    private GLSurfaceView mTargetSurface;
    /**
     * 保存解码出来的Y、U、V三个部分的数据
     */
    private Buffer[] yuvBuffer;
    /**
     * 用来记录视频的宽度和高度
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * 记录渲染的模式（2表示用YUV方式，1表示用Bitmap方式）
     */
    private int m_frag_mode;
    /**
     * 保存YUV当中的数据的ByteBuffer
     */
    private ByteBuffer yBuff;
    /**
     * 保存YUV当中的数据的ByteBuffer
     */
    private ByteBuffer uBuff;
    /**
     * 保存YUV当中的数据的ByteBuffer
     */
    private ByteBuffer vBuff;
    /**
     * 最近一次需要渲染的Bitmap
     */
    private Bitmap m_lastBmp;

    /**
     * Zoom and pan set from outside; they only take effect on the next drawn frame, when change()
     * copies them into the program, where m_rate is subtracted from 90 to give the perspective
     * angle.
     */
    public float m_rate;
    public float m_transX;
    public float m_transY;


    public GLFrameRenderer(GLSurfaceView glSurfaceView) {
        mTargetSurface = glSurfaceView;
    }

    /**
     * Surface准备好后的回调，初始化Shader程序
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Each call comes with a new GL context, in which the old program and texture ids are
        // gone, so a new YuvShaderProgram builds them again.
        glProgram = new YuvShaderProgram(0);
        // The program was just created, so initialized is false and this branch runs; initProgram
        // also generates the textures, and the vertex buffer must be filled before draw hands it
        // to glVertexAttribPointer.
        if (!glProgram.isInitialized()) {
            glProgram.initProgram();
            glProgram.setVertexCoords(YuvShaderProgram.VERTEX_COORDS);
        }
    }

    /**
     * Surface大小改变的时候的回调
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad's normalized corners (-1..1) map onto this whole viewport.
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * 同步缩放和平移参数，有变化时标记需要重新计算变换矩阵
     */
    private final void change() {
        // Exact float comparison; matrixDirty is raised only on a real change, so the program
        // rebuilds its matrices once per change instead of on every frame.
        if (glProgram.rate != m_rate || glProgram.transX != m_transX || glProgram.transY != m_transY) {
            glProgram.matrixDirty = true;
            glProgram.rate = m_rate;
            glProgram.transX = m_transX;
            glProgram.transY = m_transY;
        }
    }

    /**
     * 当mTargetSurface.requestRender()被调用后触发
     * 进行具体的渲染逻辑的实现
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // YUV needs buffers from init; positions go back to 0 because glTexImage2D reads from
            // each buffer's current position, which put() left at the end of the written data.
            if (m_frag_mode == 2) {
                if (yuvBuffer != null) {
                    yBuff.position(0);
                    uBuff.position(0);
                    vBuff.position(0);
                    change();
                    glProgram.draw(m_frag_mode, null, yuvBuffer, mVideoWidth, mVideoHeight);
                } else {
                    Log.e("updateMoreYUVFrame", "GLFrameRenderer yuvBuffer = null");
                }
            } else if (m_frag_mode == 1) {
                // Before the first updateBmp there is no bitmap and nothing is drawn.
                if (m_lastBmp != null) {
                    change();
                    glProgram.draw(m_frag_mode, m_lastBmp, null, mVideoWidth, mVideoHeight);
                }
            }
        }
    }

    /**
     * 用来初始化GLFrameRender方法
     * @param fragment_mode 渲染模式：1：Bitmap模式；2：YUV模式
     * @param videoWidth        视频帧宽度
     * @param videoHeight       视频帧高度
     */
    public void init(int fragment_mode, int videoWidth, int videoHeight) {
        this.m_frag_mode = fragment_mode;
        // The mode is switched even when the size is rejected. Example: 1280x720 gives a Y plane
        // of 921600 bytes and U and V planes of 230400 bytes each, half width by half height.
        if ((videoWidth > 0) && (videoHeight > 0)) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            if (m_frag_mode == 2) {
                int yarraySize = mVideoWidth * mVideoHeight;
                int uvarraySize = yarraySize / 4;
                synchronized (this) {
                    yBuff = ByteBuffer.allocate(yarraySize);
                    uBuff = ByteBuffer.allocate(uvarraySize);
                    vBuff = ByteBuffer.allocate(uvarraySize);
                    // Only ids still negative are generated, so repeated init calls keep the
                    // existing textures.
                    glProgram.createTextures();//创建YUV纹理
                    yuvBuffer = new Buffer[]{yBuff, uBuff, vBuff};
                }
            } else if (m_frag_mode == 1) {
                synchronized (this) {
                    glProgram.createTextures();//创建纹理
                }
            }
        }
    }

    /** 更新YUV数据，并且请求渲染画面 */
    public void updateYuv(byte[] yArray, byte[] uArray, byte[] vArray) {
        synchronized (this) {
            // Before init in YUV mode yBuff is null and the frame is dropped, though a render is
            // still requested; an array longer than the size set in init makes put throw
            // BufferOverflowException.
            if (yBuff != null) {
                yBuff.clear();
                uBuff.clear();
                vBuff.clear();
                yBuff.put(yArray, 0, yArray.length);
                uBuff.put(uArray, 0, uArray.length);
                vBuff.put(vArray, 0, vArray.length);
            }
        }
        mTargetSurface.requestRender();
    }

    /** 更新Bitmap的数据，并且请求渲染画面 */
    public void updateBmp(Bitmap bmp) {
        synchronized (this) {
            // The reference is kept, not copied, so the bitmap must stay unrecycled until drawn; a
            // recycled one is skipped at upload.
            m_lastBmp = bmp;
        }
        mTargetSurface.requestRender();
    }

    public void clearRenderer(boolean clearcolor) {
        // Forces Bitmap mode and queues a 1x1 RGB_565 bitmap that the next frame stretches over
        // the whole quad, so no YUV data is drawn.
        m_frag_mode = 1;
        updateBmp(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
        glProgram.clear();
    }

}

/*
 * Draws the shared OES texture once for each listed video whose time window contains the
 * presentation time. onDraw maps each video's degree to a rotation, writes those texture
 * coordinates into a direct buffer, and passes it to the parent draw in place of the given texture
 * buffer. The buffer is allocated in onInitialized, so that must run before drawing.
 */
package com.ox.gpuimage;

import com.ox.gpuimage.bean.GLObject;
import com.ox.gpuimage.bean.GLVideo;
import com.ox.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageVideoFilter extends GPUImageOESFilter {
    private final List<GLVideo> videos = new ArrayList<>();
    private FloatBuffer rotationBuffer;

    public List<GLVideo> getDatas() {
        return videos;
    }

    public void setDatas(List<GLVideo> datas) {
        videos.clear();
        videos.addAll(datas);
    }

    public void addVideo(GLVideo video) {
        videos.add(video);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Room for 4 vertices × 2 coordinates × 4 bytes per float = 32 bytes, in native byte
        // order.
        rotationBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long presentationTime) {
        for (GLVideo video : videos) {
            if (timeToDraw(video, presentationTime)) {
                // Any degree other than 0, 90, 180 or 270 keeps the unrotated coordinates.
                Rotation r = Rotation.NORMAL;
                switch (video.getDegree()) {
                    case 0:
                        r = Rotation.NORMAL;
                        break;
                    case 90:
                        r = Rotation.ROTATION_90;
                        break;
                    case 180:
                        r = Rotation.ROTATION_180;
                        break;
                    case 270:
                        r = Rotation.ROTATION_270;
                        break;
                }
                // clear resets the position so put writes from index 0, and position(0) lets the
                // draw read from the start.
                rotationBuffer.clear();
                rotationBuffer.put(TextureRotationUtil.getRotation(r, false, false));
                rotationBuffer.position(0);
                super.onDraw(textureId, cubeBuffer, rotationBuffer);
            }
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    protected boolean timeToDraw(GLObject glObject, long presentationTime) {
        if (!isInitialized()) {
            return false;
        }
        long[] startTimes = glObject.getStartTimes();
        if (startTimes != null) {
            // Any of the configured time ranges makes the object visible
            for (int i = 0; i < startTimes.length; i++) {
                // End times are read at the same index as start times, and both bounds are
                // inclusive: with start 1000 and end 2000, time 2000 still draws.
                if (presentationTime >= startTimes[i] && presentationTime <= glObject.getEndTimes()[i]) {
                    return true;
                }
            }
            return false;
        } else if (glObject.getStartTime() == 0 && glObject.getEndTime() == 0 || (presentationTime >= glObject.getStartTime() && presentationTime <= glObject.getEndTime())) {
            return true;
        } else {
            return false;
        }
    }


}

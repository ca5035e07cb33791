/*
 * Records H.264 video to an MP4 file from raw YUV420 frame byte arrays, using MediaCodec to encode
 * and MediaMuxer to write. A static block picks one YUV420 input layout that the device's
 * video/avc encoder accepts. A caller sets frame size and rate, calls start() with a path, feeds
 * frames through writeBuffer(), and ends with stop(). start() launches a write thread that waits
 * on mWriteLock until a frame is queued, then drains encoder output into the muxer until end of
 * stream. stop() sets mIsWriteEnd under mEndLock, queues end of stream, wakes and joins that
 * thread, then releases codec and muxer.
 */
package com.cyvelio.model.uvc.jni;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/// Encodes raw YUV frames to H.264 with MediaCodec and muxes them into an MP4 file.
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UVCEncoder {
    static final String TAG = "UVCEncoder";
    private static final String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC; // H.264 Advanced Video
    /**
     * Only logged in start(); the switch below sets it to 12 for both accepted layouts.
     */
    private static int bit_per_pixel = 12;

    // for color formar detect
    private static int colorFormats[] = null;
    /**
     * Stays -1 when no encoder reports either layout in supportedFormat; start() refuses to run in
     * that case.
     */
    private static int selectFormat = -1;
    /**
     * Layouts the caller may supply; the first two-byte-per-chroma-pair and planar YUV420
     * variants, both 12 bits per pixel.
     */
    final static int supportedFormat[] = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
    };

    /**
     * MediaCodec dequeue timeouts are in microseconds, so this is 20 ms per wait.
     */
    final static int TIMEOUT = 20 * 1000;
    static {
        Log.d(TAG, "available encoders");
        // Scans every codec once per class load; each encoder that lists video/avc overwrites
        // colorFormats, so the last such encoder in the list supplies the formats used.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            // encoder
            if (codec.isEncoder()) {
                Log.d(TAG, "name : " + codec.getName());
                for (String type : codec.getSupportedTypes()) {
                    Log.d(TAG, type);
                    if (mimeType.equalsIgnoreCase(type)) {
                        Log.d(TAG, "find video/avc encoder");
                        colorFormats = codec.getCapabilitiesForType(type).colorFormats;
                    }
                    // list supported color format for encoder
                    for (int colorFormat : codec.getCapabilitiesForType(type).colorFormats) {
                        printColor(colorFormat);
                    }
                }
            }
        }

        // project supportedFormat <-> MediaCodec support format
        if (colorFormats != null) {
            // The break leaves only the inner loop, so the outer loop keeps going and the last
            // matching entry of colorFormats wins, not the first.
            for (int cf : colorFormats) {
                for (int sc : supportedFormat) {
                    if (cf == sc) {
                        selectFormat = cf;
                        break;
                    }
                }
            }
        }
        switch (selectFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                bit_per_pixel = 12;
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                bit_per_pixel = 12;
                break;
        }
    }

    /**
     * MediaCodec encoder object
     */
    private MediaCodec mCodec;
    private MediaMuxer mMuxer;
    private int mFrameWidth;
    private int mFrameHeight;

    // video only
    private int mFrameRate;
    /**
     * Monitor the write thread waits on; writeBuffer() and stop() notify it once input has been
     * queued.
     */
    private Object mWriteLock = new Object();
    /**
     * Guards mIsWriteEnd, which the caller thread sets in stop() and the write thread and
     * writeBuffer() read.
     */
    private Object mEndLock = new Object();
    private Thread mWriteThread;
    private boolean mIsWriteEnd;

    /**
     * Callers must lay out frame bytes for writeBuffer() in this format; -1 means no usable layout
     * was found.
     */
    public static int getColorFormat() { return selectFormat; }

    public void setFrameSize(final int width, final int height) { mFrameWidth = width; mFrameHeight = height; }

    public void setFramerate(final int frameRate) { mFrameRate = frameRate; }

    /**
     * True only between start() and the write thread seeing end of stream, since the thread
     * returns when the EOS buffer comes out.
     */
    public boolean isEncoding() { return mWriteThread != null ? mWriteThread.isAlive() : false; }

    /**
     * PTS of the last sample written; set on the write thread and read by getPTSUs() on both
     * threads.
     */
    long prevOutputPTSUs;

    /**
     * Returns false without side effects if already encoding, if size or frame rate is not
     * positive, or if no layout was selected; throws IOException only when the muxer cannot be
     * created.
     */
    public boolean start(final String outputPath) throws IOException {
        if (isEncoding()) return false;
        if (mFrameWidth<=0||mFrameHeight<=0||mFrameRate<=0){
            Log.d(TAG, "UVCEncoder start failed w:"+mFrameWidth+" h:"+mFrameHeight+" fr:"+mFrameRate);
            return false;
        }
        if (colorFormats==null||selectFormat==-1) return false;
        mIsWriteEnd = false;
        mCodec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, mFrameWidth, mFrameHeight);
        // Requests a key frame every 5 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, selectFormat);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        Log.d(TAG, mFrameWidth +"x"+ mFrameHeight + " fr:" + mFrameRate + " bpp:" + bit_per_pixel);
        // One bit per pixel per frame, e.g. 640x480 at 30 fps gives 9,216,000 bps, logged as 8.79
        // Mbps.
        final int bit_per_second = mFrameWidth * mFrameHeight * mFrameRate;
        format.setInteger(MediaFormat.KEY_BIT_RATE, bit_per_second);
        Log.i(TAG, String.format("bitrate=%5.2f[Mbps]", bit_per_second / 1024.0f / 1024.0f));

        // Codec must be configured and started before the thread begins dequeuing output.
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
        try {
            mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (final IOException e) {
            mCodec.release();
            mCodec = null;
            throw e;
        }
        mWriteThread = new Thread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void run() {
                // Runs until the encoder emits a buffer flagged END_OF_STREAM, which is the only
                // return.
                boolean isEnd = false;
                ByteBuffer[] outputBuffers = null;
                int trackIndex = -1;// tracks are added to the output
                while (true) {
                    synchronized (mEndLock) {
                        isEnd = mIsWriteEnd;
                    }
                    if (!isEnd) {
                        synchronized (mWriteLock) {
                            try {
                                // Rechecks the flag while holding mWriteLock: if stop() set it
                                // first, the wait is skipped; if not, stop() cannot notify until
                                // this thread is waiting, so its wakeup is not lost.
                                synchronized (mEndLock) { isEnd = mIsWriteEnd; }
                                if (!isEnd) mWriteLock.wait();// woken when a frame has been queued
                            } catch (final InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Buffer array is refetched after each wakeup and again on
                    // OUTPUT_BUFFERS_CHANGED, since indices refer into the current array.
                    outputBuffers = mCodec.getOutputBuffers();
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Polls every 20 ms until either the output format arrives or end of stream;
                    // other results keep it polling.
                    while (true) {
                        // drain encoder output into the muxer
                        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
                        Log.d(TAG, "output buffer size : " + bufferInfo.size);
                        if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            Log.d(TAG, "output buffer TRY AGAIN");
                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            Log.d(TAG, "output buffer CHANGED");
                            outputBuffers = mCodec.getOutputBuffers();
                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            Log.d(TAG, "output buffer FORMAT_CHANGED");
                            // mux
                            final MediaFormat muxerFormat = mCodec.getOutputFormat();
                            // The track can only be added once the encoder reports its real output
                            // format, and the muxer must be started before any writeSampleData
                            // call, so this break returns to the outer wait for the next frame.
                            trackIndex = mMuxer.addTrack(muxerFormat);
                            mMuxer.start();
                            break;
                        } else if (outputBufferIndex < 0) {
                            Log.d(TAG, "output buffer index err");
                        } else {
                            final ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                            // The codec config data is already carried in the format given to
                            // addTrack, so zeroing the size keeps it out of the sample stream.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                // do nothing on here as mMuxer.addTrack done
                                Log.d(TAG, "output buffer flag codec config");
                                bufferInfo.size = 0;
                            }
                            if (bufferInfo.size != 0) {
                                // Encoder timestamps are replaced by the current clock, which
                                // getPTSUs() keeps from going below the previous sample's.
                                bufferInfo.presentationTimeUs = getPTSUs();
                                mMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                                prevOutputPTSUs = bufferInfo.presentationTimeUs;
                                Log.d(TAG, "output buffer write sample data : " + outputBuffer.capacity());
                            }
                            // Every dequeued buffer is handed back, written or not, or the encoder
                            // runs out of output buffers.
                            mCodec.releaseOutputBuffer(outputBufferIndex, false);
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.d(TAG, "receive EOS");
                                return;
                            }
                        }
                    }
                }
            }
        });
        mWriteThread.start();
        return true;
    }

    /**
     * Synchronized with stop() so a frame cannot be queued while stop() is queuing end of stream.
     * A null buffer queues end of stream instead of data; calls after stop() or before start() do
     * nothing.
     */
    public synchronized void writeBuffer(byte[] buffer) {
        Log.d(TAG, "writeBuffer " + buffer + " writethread : " + (mWriteThread != null ? mWriteThread.isAlive() : false));
        synchronized (mEndLock) {
            Log.d(TAG, "writeBuffer mIsWriteEnd " + mIsWriteEnd);
            if (mIsWriteEnd) return;
        }
        final MediaCodec codec = mCodec;
        final MediaMuxer muxer = mMuxer;
        if (codec == null || muxer == null) {
            Log.d(TAG, "codec muxer null");
            return;
        }
        int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT);
        Log.d(TAG, "encoder inputBuffer index : " + inputBufferIndex);
        if (buffer == null) {
            // QUEUE EOS
            Log.d(TAG, "input buffer write EOS");
            // For end of stream a buffer is required, so this blocks without limit when the first
            // try timed out.
            if (inputBufferIndex < 0) inputBufferIndex = codec.dequeueInputBuffer(-1);
            codec.queueInputBuffer(inputBufferIndex, 0, 0, getPTSUs(),
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            int remaining = 0;
            int offset = 0;
            int tryAgainCount = 0;
            // A frame larger than one input buffer is split over several, each queued with its own
            // timestamp, e.g. a 460,800-byte 640x480 frame with 300,000-byte buffers goes out as
            // 300,000 then 160,800.
            while (offset < buffer.length) {
                if (inputBufferIndex >= 0) {
                    final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    remaining = inputBuffer.remaining();
                    // Clamps the last chunk to the bytes left so nothing past the end of the array
                    // is copied.
                    if (offset + remaining >= buffer.length) remaining = buffer.length - offset;
                    if (remaining > 0) {
                        inputBuffer.put(buffer, offset, remaining);
                    }
                    offset += remaining;
                    codec.queueInputBuffer(inputBufferIndex, 0, remaining, getPTSUs(), 0);
                } else if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d(TAG, "intputBuffer TRY AGAIN writethread : " + (mWriteThread != null ? mWriteThread.isAlive() : false));
                    tryAgainCount++;
                    // After the sixth timeout the rest of the frame is dropped and the loop exits
                    // with offset short of the length.
                    if (tryAgainCount > 5) {
                        Log.d(TAG, "inputBuffer TRY AGAIN count : " + tryAgainCount);
                        break;
                    }
                }
                // Only asks for another input buffer while bytes remain, so a fully copied frame
                // holds no extra buffer.
                if (offset < buffer.length) inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT);
            }
            // Wakes the write thread so it drains whatever the encoder produced for this frame.
            synchronized (mWriteLock) { mWriteLock.notify(); }
        }
    }

    /**
     * Returns false if not started, or if the muxer fails to stop; codec and muxer are released
     * and nulled in either non-early case.
     */
    public synchronized boolean stop() {
        Log.d(TAG, "stop request");
        final MediaCodec codec = mCodec;
        final MediaMuxer muxer = mMuxer;
        if (codec == null||muxer == null) { return false; }
        synchronized (mEndLock) {
            Log.d(TAG, "stop mIsWriteEnd true");
            // Set before queuing end of stream so writeBuffer() stops feeding frames and the write
            // thread no longer waits for one.
            mIsWriteEnd = true;
        }
        // Blocks until an input buffer is free, since end of stream must reach the encoder for the
        // write thread to finish.
        int inputBufIndex = codec.dequeueInputBuffer(-1);
        Log.d(TAG, "input buffer write EOS");
        codec.queueInputBuffer(inputBufIndex, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // Wakes the thread if it is already waiting so it starts draining toward the EOS buffer.
        synchronized (mWriteLock) { mWriteLock.notify(); }

        boolean result = true;
        try {
            Log.d(TAG, "write thread join");
            // Codec and muxer may only be stopped after the thread has finished using them.
            mWriteThread.join();
        } catch (final InterruptedException e) { // ignore
        }
        Log.d(TAG, "write thread join end");
        // release encoder, muxer

        codec.stop();
        codec.release();
        mCodec = null;
        try {
            // MediaMuxer.stop() throws if the muxer was never started, e.g. when no output format
            // change arrived before end of stream; the release in finally runs regardless.
            muxer.stop();
        } catch (final Exception e) {
            Log.d(TAG, "Muxer stop failed : "+e.getMessage());
            result = false;
        } finally {
            muxer.release();
            mMuxer = null;
        }
        return result;
    }

    /**
     * Returns the monotonic clock in microseconds, raised to prevOutputPTSUs when lower: with prev
     * 1000 and clock 900, (1000 - 900) + 900 = 1000, so written timestamps never decrease.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs)
            result = (prevOutputPTSUs - result) + result;
        return result;
    }

    /**
     * Logs the constant's name after its numeric value for one color format; values it does not
     * list are logged as not found.
     */
    static void printColor(int color) {
        switch (color) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatMonochrome:
                Log.d(TAG, color + "COLOR_FormatMonochrome");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format8bitRGB332:
                Log.d(TAG, color + "COLOR_Format8bitRGB332");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format12bitRGB444:
                Log.d(TAG, color + "COLOR_Format12bitRGB444");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB4444:
                Log.d(TAG, color + "COLOR_Format16bitARGB4444");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB1555:
                Log.d(TAG, color + "COLOR_Format16bitARGB1555");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565:
                Log.d(TAG, color + "COLOR_Format16bitRGB565");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitBGR565:
                Log.d(TAG, color + "COLOR_Format16bitBGR565");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitRGB666:
                Log.d(TAG, color + "COLOR_Format18bitRGB666");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitARGB1665:
                Log.d(TAG, color + "COLOR_Format18bitARGB1665");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format19bitARGB1666:
                Log.d(TAG, color + "COLOR_Format19bitARGB1666");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitRGB888:
                Log.d(TAG, color + "COLOR_Format24bitRGB888");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitBGR888:
                Log.d(TAG, color + "COLOR_Format24bitBGR888");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitARGB1887:
                Log.d(TAG, color + "COLOR_Format24bitARGB1887");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format25bitARGB1888:
                Log.d(TAG, color + "COLOR_Format25bitARGB1888");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitBGRA8888:
                Log.d(TAG, color + "COLOR_Format32bitBGRA8888");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888:
                Log.d(TAG, color + "COLOR_Format32bitARGB8888");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar:
                Log.d(TAG, color + "COLOR_FormatYUV411Planar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV411PackedPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                Log.d(TAG, color + "COLOR_FormatYUV420Planar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV420PackedPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV420SemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar:
                Log.d(TAG, color + "COLOR_FormatYUV422Planar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV422PackedPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV422SemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr:
                Log.d(TAG, color + "COLOR_FormatYCbYCr");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb:
                Log.d(TAG, color + "COLOR_FormatYCrYCb");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCbYCrY:
                Log.d(TAG, color + "COLOR_FormatCbYCrY");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCrYCbY:
                Log.d(TAG, color + "COLOR_FormatCrYCbY");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Interleaved:
                Log.d(TAG, color + "COLOR_FormatYUV444Interleaved");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bit:
                Log.d(TAG, color + "COLOR_FormatRawBayer8bit");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer10bit:
                Log.d(TAG, color + "COLOR_FormatRawBayer10bit");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bitcompressed:
                Log.d(TAG, color + "COLOR_FormatRawBayer8bitcompressed");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL2:
                Log.d(TAG, color + "COLOR_FormatL2");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL4:
                Log.d(TAG, color + "COLOR_FormatL4");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL8:
                Log.d(TAG, color + "COLOR_FormatL8");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL16:
                Log.d(TAG, color + "COLOR_FormatL16");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL24:
                Log.d(TAG, color + "COLOR_FormatL24");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL32:
                Log.d(TAG, color + "COLOR_FormatL32");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV420PackedSemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar:
                Log.d(TAG, color + "COLOR_FormatYUV422PackedSemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18BitBGR666:
                Log.d(TAG, color + "COLOR_Format18BitBGR666");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitARGB6666:
                Log.d(TAG, color + "COLOR_Format24BitARGB6666");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitABGR6666:
                Log.d(TAG, color + "COLOR_Format24BitABGR6666");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                Log.d(TAG, color + "COLOR_TI_FormatYUV420PackedSemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                Log.d(TAG, color + "COLOR_FormatSurface");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                Log.d(TAG, color + "COLOR_QCOM_FormatYUV420SemiPlanar");
                break;
            default:
                Log.d(TAG, color + "not found");
                break;
        }
    }
}

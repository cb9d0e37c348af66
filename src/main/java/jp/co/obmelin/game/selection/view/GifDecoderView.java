/*
 * Shows an animated GIF from a stream: the bytes are read once, frames are counted by walking the
 * GIF blocks, and Movie decodes and plays them. onDraw picks the frame from elapsed time and then
 * invalidates, so drawing repeats for as long as the view is shown.
 */
package jp.co.obmelin.game.selection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * アニメーションGIFを表示するView. フレーム数はGIFのデータから数える
 */
public class GifDecoderView extends View {

    private final Movie mMovie;
    private final int mFrameCount;
    private long mMovieStart = 0;

    public GifDecoderView(final Context context, final InputStream stream) {
        super(context);
        byte[] data = readAll(stream);
        mFrameCount = countFrames(data);
        // Empty data gives no Movie, and onDraw then draws nothing.
        mMovie = data.length == 0 ? null : Movie.decodeByteArray(data, 0, data.length);
    }

    /**
     * アニメーションGIFのフレーム数. アニメーションGIFでないデータは0
     */
    public int returnflameCount() {
        return mFrameCount;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A zero duration would make the modulo divide by zero, so 1,000 ms is used instead.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        mMovie.draw(canvas, 0, 0);
        // Requests the next draw at once, which keeps the animation running.
        invalidate();
    }

    private static byte[] readAll(final InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            // A read error keeps whatever bytes came before it.
            while ((len = stream.read(buf)) > -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // 読めた分だけで判定する
        }
        return out.toByteArray();
    }

    /**
     * GIFの画像ブロック(0x2C)を数える. GIFでないか、一枚しかなければ0
     */
    static int countFrames(final byte[] d) {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            return 0;
        }
        // 13 bytes of header and logical screen descriptor; bit 0x80 of byte 10 marks a global
        // color table of 3 * 2^(n+1) bytes, so 0x87 gives 768 and blocks start at 781.
        int pos = 13;
        if ((d[10] & 0x80) != 0) {
            pos += 3 * (1 << ((d[10] & 0x07) + 1));
        }
        int frames = 0;
        while (pos < d.length) {
            int block = d[pos] & 0xFF;
            if (block == 0x2C) {
                // A truncated image descriptor stops the count.
                if (pos + 10 > d.length) {
                    break;
                }
                int packed = d[pos + 9] & 0xFF;
                pos += 10;
                if ((packed & 0x80) != 0) {
                    pos += 3 * (1 << ((packed & 0x07) + 1));
                }
                // pos + 1 skips the LZW code size byte before the image data sub-blocks.
                pos = skipSubBlocks(d, pos + 1);
                frames++;
            } else if (block == 0x21) {
                // Extensions skip the introducer and label bytes, then their sub-blocks.
                pos = skipSubBlocks(d, pos + 2);
            } else {
                // The trailer or any unknown byte ends the walk.
                break;
            }
        }
        return frames > 1 ? frames : 0;
    }

    private static int skipSubBlocks(final byte[] d, int pos) {
        while (pos < d.length) {
            int size = d[pos] & 0xFF;
            // Each sub-block is a length byte plus that many bytes; a zero length ends the chain,
            // and pos may pass the array end, which stops the caller's loop.
            pos += size + 1;
            if (size == 0) {
                break;
            }
        }
        return pos;
    }
}

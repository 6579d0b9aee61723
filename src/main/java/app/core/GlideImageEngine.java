/*
 * Supplies the picture selector library's ImageEngine as one shared instance. Each method first
 * passes the context to ActivityCompatHelper.assertValidRequest and returns without doing anything
 * when that check fails. Otherwise the image loaders build a chain that starts at c_2.t(context),
 * takes the URL and ends with C0(imageView), and the album-cover and grid loaders add fixed sizes
 * and the ps_image_placeholder drawable.
 */
package app.core;

import android.content.Context;
import android.widget.ImageView;

import com.kspfbq.kzfghye.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

import e1.c_2;
import s1.g_2;
import s1.v_2;

/**
 * Class: 选择文件图片加载引擎
 */

public class GlideImageEngine implements ImageEngine {

    private GlideImageEngine() {
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the instance is
     * created lazily and only once without explicit locking.
     */
    private static final class SingletonHolder {
        static final GlideImageEngine instance = new GlideImageEngine();
    }

    public static GlideImageEngine getInstance() {
        return GlideImageEngine.SingletonHolder.instance;
    }


    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 显示控件
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        c_2.t(context)
                .v(url)
                .C0(imageView);
    }

    /**
     * Differs from the three-argument form only by passing maxWidth and maxHeight to Y before the
     * ImageView.
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        c_2.t(context)
                .v(url)
                .Y(maxWidth, maxHeight)
                .C0(imageView);
    }

    /**
     * 加载相册目录封面
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 图片控件
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Unlike the other loaders, the URL goes to I0 after l() rather than to v, with a fixed
        // 180 by 180, 0.5f and the g_2 and v_2(8) objects passed together.
        c_2.t(context)
                .l()
                .I0(url)
                .Y(180, 180)
                .i0(0.5f)
                .p0(new g_2(), new v_2(8))
                .Z(R.drawable.ps_image_placeholder)
                .C0(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 图片控件
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        c_2.t(context)
                .v(url)
                .Y(200, 200)
                .c()
                .Z(R.drawable.ps_image_placeholder)
                .C0(imageView);
    }

    /**
     * pauseRequests and resumeRequests use the same check and call w() or x() on the
     * c_2.t(context) result.
     */
    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        c_2.t(context).w();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        c_2.t(context).x();
    }
}

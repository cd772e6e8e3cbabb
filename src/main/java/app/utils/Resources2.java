/*
 * Holds static sample data and a font loader. getSampleImageUrls exposes a fixed array of remote
 * image URLs, and loadTypeface builds a typeface from a font bundled in the app assets. The
 * INSTANCE singleton gives the getter a receiver, while loadTypeface is static and needs none.
 */
package app.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import kotlin.jvm.internal.Intrinsics;

public final class Resources2 {
    public static final Resources2 INSTANCE = new Resources2();

    /**
     * Shared across the whole process; the final modifier fixes only the reference, so the array
     * elements can still be written.
     */
    public static final String[] sampleImageUrls = new String[]{"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816508&di=39b39eb4ca15dc4c8cddc04d02e8386d&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201602%2F23%2F20160223201833_yz8B4.thumb.700_0.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816508&di=43f5abca60d94b098434cfb647e87236&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201801%2F15%2F20180115111817_Em4jk.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816508&di=41098eef11475ad7983d387ecd34c9f6&imgtype=0&src=http%3A%2F%2Fcdn.duitang.com%2Fuploads%2Fitem%2F201507%2F27%2F20150727151430_E5CS4.thumb.700_0.jpeg", "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3267953855,1053831678&fm=26&gp=0.jpg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816507&di=40530aa5807545066d82bef7001ea1f2&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201807%2F09%2F20180709235634_HEh8H.thumb.700_0.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816505&di=f8e5c22c43aa84b873f35ee33fa93c40&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201504%2F03%2F20150403H1738_vYkZV.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816504&di=5e6bb85b1a78cc8f8f9f2f3af6b3f3f4&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201707%2F04%2F20170704113215_uAwk5.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816504&di=2c403c252792a435db86c447f5ec0cc1&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201807%2F08%2F20180708041356_t3szV.thumb.700_0.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816503&di=7013ef68273c2929fb5023d1e12c299c&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201606%2F03%2F20160603150417_wJLrk.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816502&di=181e068d215821ee28e1ce901dcd825b&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201705%2F28%2F20170528211921_FGRyZ.thumb.700_0.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816502&di=af11fd945ef38aa10ea0139793cc9e09&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201706%2F21%2F20170621232723_ZuvKF.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816602&di=4a05e20decf8258d9895c5543411f534&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201802%2F01%2F20180201200215_5uaSV.thumb.700_0.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816600&di=c76bb2423ce5d5972e0b576e2e8da64f&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201511%2F18%2F20151118150206_dMzjY.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572948816600&di=870b4a015f09e7bd886adf53b5023d99&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201706%2F26%2F20170626123344_HZvTi.jpeg", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1572949050269&di=82946e3a71f1b9a1874bc5a1299fb6f8&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201811%2F20%2F20181120175233_grjue.jpg"};

    public final String[] getSampleImageUrls() {
        // Hands out the same array, not a copy, so a caller that writes to it changes what every
        // later caller sees.
        return sampleImageUrls;
    }

    public static Typeface loadTypeface(AssetManager asset) {
        // A null AssetManager fails here through the Kotlin null check, before any asset is
        // opened.
        Intrinsics.checkNotNullParameter(asset, "asset");
        // The path is resolved against the assets root of the given manager.
        Typeface typeface = Typeface.createFromAsset(asset, "font/futura_lt_medium.ttf");
        Intrinsics.checkNotNullExpressionValue(typeface, "Typeface.createFromAsset(asset,TYPEFACE_PATH)");
        return typeface;
    }
}

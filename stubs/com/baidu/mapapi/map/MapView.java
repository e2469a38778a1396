// Stand-in for Baidu's MapView (map SDK, a renderer): a plain view that draws no tiles, only the
// location data and map centre its BaiduMap was given, as text.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public BaiduMap getMap() {
        return map;
    }

    // Lifecycle calls of the real renderer; the stand-in holds nothing to pause or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = paint.getTextSize() * 2;
        if (map.myLocationEnabled && map.locationData != null) {
            canvas.drawText("我的位置: " + map.locationData.latitude + ", " + map.locationData.longitude, 16, y, paint);
        }
        if (map.status != null) {
            canvas.drawText("地图中心: " + map.status.target.latitude + ", " + map.status.target.longitude, 16, y * 2, paint);
        }
    }
}

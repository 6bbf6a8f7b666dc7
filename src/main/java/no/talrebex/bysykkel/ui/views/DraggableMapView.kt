/*
 * Map view that tells a MapDragListener, registered by its owner, when a touch begins and when a
 * pointer is lifted, while still letting the map handle every touch.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import com.mapbox.mapboxsdk.maps.MapView

class DraggableMapView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : MapView(context, attrs, defStyleAttr) {

    private var mapDragListener: MapDragListener? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Report touch start and pointer release to the drag listener
        if (ev.action == ACTION_DOWN) {
            mapDragListener!!.onMapDragStart()
        } else if (ev.action == ACTION_UP || ev.action == ACTION_POINTER_UP) {
            mapDragListener!!.onMapDragEnd()
        }
        // The event is always passed on, so reporting never stops the map from panning or zooming.
        return super.dispatchTouchEvent(ev)
    }

    fun setMapDraggedCallback(listener: MapDragListener?) {
        this.mapDragListener = listener
    }

    /**
     * Same effect as setMapDraggedCallback(null).
     */
    fun clearMapDragListener() {
        mapDragListener = null
    }
}

/*
 * Exposes a FlowDiagramGroup to React Native as the native component RNFlowDiagram and turns JS
 * props into settings for the diagram's line renderer, dot renderer, background image and up to
 * nine positioned legends. Each legend prop goes through configLegend. It finds or creates the
 * FlowLegend for that position, gives it a new DefaultLegendRender, and fills in text, values,
 * colors, state and layout from the map, using defaults for missing keys. Icons are resolved by
 * loadImage, either from an http URL through Glide, which delivers the bitmap later on a callback,
 * or from a drawable resource name, which delivers it at once; each callback stores the bitmap on
 * the legend and asks for a redraw. The line, dot and legend setters change the diagram's shared
 * render objects in place and request notifyDataSetChanged so the change is drawn. Legend taps
 * travel back to JS as an onLegendTaped device event that carries the legend type.
 */
package com.calsaria.daltelix.module.flow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.util.Size
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.draradex.solar.flowdiagram.FlowDiagram
import com.draradex.solar.flowdiagram.FlowDiagramGroup
import com.draradex.solar.flowdiagram.FlowLegend
import com.draradex.solar.flowdiagram.LegendTitle
import com.draradex.solar.flowdiagram.SizeUtils
import com.draradex.solar.flowdiagram.render.DefaultDotRender
import com.draradex.solar.flowdiagram.render.DefaultLegendRender
import com.draradex.solar.flowdiagram.render.ILegendRender
import com.draradex.solar.flowdiagram.render.ILineRender

/**
 * The application context held here serves resource lookup, dp/sp conversion and the JS event
 * emitter, while each view itself is built with the themed context React Native passes in.
 */
class FlowDiagramViewManager(private val mCallerContext: ReactApplicationContext) :
    SimpleViewManager<FlowDiagramGroup>() {

    companion object {
        /**
         * React Native registers this manager under this string, so the JS side must request a
         * native component with exactly this name.
         */
        const val REACT_CLASS = "RNFlowDiagram"
    }


    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * React Native calls this once per mounted component, so each diagram gets its own click
     * listener, but every listener emits through the same application-wide emitter.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): FlowDiagramGroup {
        val flowDiagramGroup = FlowDiagramGroup(reactContext)
        flowDiagramGroup.setInRN(true)
        flowDiagramGroup.setLegendClickListener(object : FlowDiagram.OnLegendClickListener {
            override fun onLegendClick(legendPosition: FlowLegend.LegendPosition?, legend: FlowLegend) {
                val map = Arguments.createMap()
                map.putString("type", legend.type)
                // The event goes out on the global RCTDeviceEventEmitter rather than as a view
                // event, so a JS listener for onLegendTaped receives taps from every mounted
                // diagram and can tell them apart only by the type string.
                mCallerContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit("onLegendTaped", map)
            }

            // Taps outside any legend are not forwarded to JS.
            override fun onBlankClick() {

            }
        })

        return flowDiagramGroup
    }

    fun getDpSize(size: Int): Int {
        return SizeUtils.dp2px(mCallerContext, size)
    }


    @ReactProp(name = "background")
    fun setBackgroundConfig(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        // The map is logged even when it is null. In that case, or when there is no source key,
        // the setter does nothing and the current background image stays.
        Log.e("======map:", map.toString())
        if (map != null && map.hasKey("source")) {
            val sourceMap = map.getMap("source")!!
            val imageUri = sourceMap.getString("uri")
            // An empty or null uri also leaves the current image untouched.
            if (TextUtils.isEmpty(imageUri)) {
                return
            }
            imageUri?.let {
                // The uri is used as the name of a drawable in the app package, not as a URL or
                // file path; for example ic_bg resolves to the drawable named ic_bg, and
                // getIdentifier returns 0 when no such resource exists.
                val id = mCallerContext.resources.getIdentifier(
                    it,
                    "drawable",
                    mCallerContext.packageName
                )
                // An id of 0 means the name matched nothing, so the background is simply left as
                // it was and no error is raised.
                if (id != 0) {
                    flowDiagramGroup.bgImageView.setImageDrawable(
                        mCallerContext.getDrawable(id)
                    )
                }
            }
        }
    }


    /**
     * Each of the nine legend props binds one fixed LegendPosition to configLegend; sending null
     * or an empty object from JS removes the legend at that position.
     */
    @ReactProp(name = "topLeftLegend")
    fun setTopLeftLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.TOP_LEFT, map)
    }

    @ReactProp(name = "topCenterLegend")
    fun setTopCenterLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.TOP_CENTER, map)
    }

    @ReactProp(name = "topRightLegend")
    fun setTopRightLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.TOP_RIGHT, map)
    }

    @ReactProp(name = "centerLeftLegend")
    fun setCenterLeftLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.CENTER_LEFT, map)
    }

    @ReactProp(name = "centerLegend")
    fun setCenterLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.CENTER, map)
    }

    @ReactProp(name = "centerRightLegend")
    fun setCenterRightLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.CENTER_RIGHT, map)
    }

    @ReactProp(name = "bottomLeftLegend")
    fun setBottomLeftLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.BOTTOM_LEFT, map)
    }

    @ReactProp(name = "bottomCenterLegend")
    fun setBottomCenterLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.BOTTOM_CENTER, map)
    }

    @ReactProp(name = "bottomRightLegend")
    fun setBottomRightLegend(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        configLegend(flowDiagramGroup, FlowLegend.LegendPosition.BOTTOM_RIGHT, map)
    }

    /**
     * React Native passes the whole line object each time the prop changes, and only the keys
     * present in it are applied.
     */
    @ReactProp(name = "line")
    fun configLineRender(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        Log.e("RNFlowDiagram", "configLineRender: \n\tparams: ${map?.toHashMap()}")
        val flowDiagram = flowDiagramGroup.flowDiagram
        // If the diagram has no line renderer, the prop is ignored.
        val lineRender = flowDiagram.render.lineRender ?: return
        // Elvis binds tighter than ==, so this reads (size ?: 0) == 0. Both a null map and an
        // empty map return here, and the current line settings stay instead of being reset.
        if (map?.toHashMap()?.size ?: 0 == 0) {
            //对象为空，则直接返回，不进行设置
            return
        }

        // Keys are applied one by one and only when present, so a later update merges into the
        // current line settings rather than replacing them.
        map?.let {
            if (it.hasKey("color")) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException otherwise; nothing in this method catches it, so a bad
                // value stops the remaining keys from being applied.
                it.getString("color")?.let { it1 -> lineRender.setColor(Color.parseColor(it1)) }
            }

            if (it.hasKey("lineColor2")) {
                lineRender.setLineColor2(Color.parseColor(it.getString("lineColor2")))
            }
            if (it.hasKey("disableColor")) {
                it.getString("disableColor")
                    ?.let { it1 -> lineRender.setDisableColor(Color.parseColor(it1)) }
            }
            if (it.hasKey("strokeWidth")) {
                // JS numbers arrive as doubles. strokeWidth and cornerRadius keep their fractions,
                // while the margins below are cut by toInt, so 2.7 becomes 2.
                lineRender.setStrokeWidth(it.getDouble("strokeWidth").toFloat())
            }

            if (it.hasKey("cornerRadius")) {
                lineRender.setCornerRadius(it.getDouble("cornerRadius").toFloat())
            }

            if (it.hasKey("connectType")) {
                // The match ignores case, so inner or INNER selects INNER; any other string
                // selects OUTER.
                it.getString("connectType")?.let { it1 ->
                    lineRender.setConnectType(
                        if ("inner".equals(
                                it1,
                                true
                            )
                        ) ILineRender.ConnectType.INNER else ILineRender.ConnectType.OUTER
                    )
                }
            }
            if (it.hasKey("connectMargin")) {
                lineRender.setConnectMargin(it.getDouble("connectMargin").toInt())
            }

            if (it.hasKey("lineConnectCenterMargin")) {
                lineRender.setCenterConnectMargin(it.getDouble("lineConnectCenterMargin").toInt())
            }

            if (it.hasKey("lineMargin")) {
                lineRender.setLineMargin(it.getDouble("lineMargin").toInt())
            }
            if (it.hasKey("lineMarginOffset")) {
                lineRender.setLineMarginOffset(it.getDouble("lineMarginOffset").toInt())
            }

            if (it.hasKey("showArrow")) {
                lineRender.setShowArrow(it.getBoolean("showArrow"))
            }

            if (it.hasKey("arrowColor")) {
                lineRender.setArrowColor(Color.parseColor(it.getString("arrowColor")))
            }

            if (it.hasKey("arrowSize")) {
                // arrowSize is read with getInt, while the other numeric keys here go through
                // getDouble.
                lineRender.setArrowSize(it.getInt("arrowSize"))
            }

            // One redraw request covers all keys applied above.
            flowDiagram.notifyDataSetChanged()
        }
    }

    @ReactProp(name = "dot")
    fun configDotRender(flowDiagramGroup: FlowDiagramGroup, map: ReadableMap?) {
        Log.e("RNFlowDiagram", "configDotRender: \n\tparams: ${map?.toHashMap()}")
        val flowDiagram = flowDiagramGroup.flowDiagram
        // The dot prop only takes effect when the renderer is a DefaultDotRender; any other
        // renderer type is left untouched and no redraw is requested.
        val dotRender = flowDiagram.render.dotRender ?: return
        if (map?.toHashMap()?.size ?: 0 == 0) {
            //对象为空，则直接返回，不进行设置
            return
        }
        if (dotRender is DefaultDotRender) {
            map?.let {
                if (it.hasKey("color")) {
                    it.getString("color")?.let { it1 -> dotRender.setDotColor(Color.parseColor(it1)) }
                }
                if (it.hasKey("radius")) {
                    // radius and strokeWidth are truncated to whole numbers, so 3.9 becomes 3.
                    dotRender.setDotRadius(it.getDouble("radius").toInt())
                }
                if (it.hasKey("strokeWidth")) {
                    dotRender.setDotStrokeWidth(it.getDouble("strokeWidth").toInt())
                }
                flowDiagram.notifyDataSetChanged()
            }
        }
    }


    @ReactProp(name = "gestureEnable")
    fun setGestureEnable(flowDiagramGroup: FlowDiagramGroup, enable: Boolean?) {
        // Only logs the value; this prop does not change how the view handles gestures.
        Log.e("RNFlowDiagram", "是否支持手势: $enable")
    }

    /**
     * 单个图例的配置
     * @param legendPosition 图例在图形列表中的位置（即是指哪个）
     * @param params 图例的配置信息
     */
    private fun configLegend(
        flowDiagramGroup: FlowDiagramGroup,
        legendPosition: FlowLegend.LegendPosition,
        params: ReadableMap?
    ) {
        // A single catch-all wraps the whole setup. An exception at any step, such as a bad color
        // string, a missing icon key or a wrong value type, skips every later step, including the
        // final notifyDataSetChanged, and leaves the legend partly configured.
        try {
            Log.e(
                "RNFlowDiagram",
                "configLegend: \n\tlegendPosition: ${legendPosition}\n\tparams: ${params?.toHashMap()}"
            )
            val render = flowDiagramGroup.flowDiagram.render ?: return
            // As in the line setter this reads (size ?: 0) == 0, so null and an empty object both
            // remove the legend at this position.
            if (params?.toHashMap()?.size ?: 0 == 0) {
                //传入的图形对象为空，则删除该图形
                render.setFlowLegend(legendPosition, null)
                flowDiagramGroup.flowDiagram.notifyDataSetChanged()
                return
            }

            // Reusing the existing FlowLegend keeps any field this call does not overwrite: titles
            // when their show flags are off, attachInfo when it is absent, and state flags when no
            // state map is sent.
            var flowLegend = render.getFlowLegendByPosition(legendPosition)
            if (flowLegend == null) {
                //如果为空，则新建一个，加入到列表中
                flowLegend = FlowLegend()
                flowLegend.setLegendPosition(legendPosition)
                render.setFlowLegend(legendPosition, flowLegend)
            }

            //创建默认风格的图例渲染
            val gatewayRender = DefaultLegendRender(mCallerContext)
            // These padding and margin values are fixed here and are not taken from params.
            gatewayRender.setIconPadding(0.0)
            gatewayRender.setMainSubAreaMargin(0)
            gatewayRender.setLegendTextMargin(5)
            // A fresh DefaultLegendRender replaces the previous one on every call. Earlier text
            // styles are dropped until set again below; the icon bitmap stays on the legend until
            // the image callback replaces it.
            flowLegend.setLegendRender(gatewayRender)
            // params is non-null here because the empty check returned on null. loadIcon runs
            // first and throws when the icon key is missing; that exception reaches the outer
            // catch, so a legend sent without an icon gets none of the settings below.
            loadIcon(flowDiagramGroup.flowDiagram, legendPosition, flowLegend, params!!)
            // When there is no stateIcon key, or reading it fails, the state icon is switched off
            // and cleared, so every update must send stateIcon again to keep it.
            loadStateIcon(flowDiagramGroup.flowDiagram, flowLegend, params)


            //标题
            if (legendPosition == FlowLegend.LegendPosition.CENTER) {
                // Titles are read only for the CENTER position. A title is replaced only when its
                // show flag is true and its map is present; otherwise the previous title object
                // stays on the legend.
                var showTopTitle: Boolean =
                    if (params.hasKey("showTopTitle")) params.getBoolean("showTopTitle") else false
                if (showTopTitle) {
                    if (params.hasKey("topTitle")) {
                        flowLegend.topTitle = getLegendTitle(params.getMap("topTitle"))
                    }
                }

                var showBottomTitle: Boolean =
                    if (params.hasKey("showBottomTitle")) params.getBoolean("showBottomTitle") else false
                if (showBottomTitle) {
                    if (params.hasKey("bottomTitle")) {
                        flowLegend.bottomTitle = getLegendTitle(params.getMap("bottomTitle"))
                    }
                }
            }


            // From here on each field is set on every call, with a default when its key is
            // missing, so leaving out a key resets the field instead of keeping the old value;
            // name and name2 become empty strings.
            flowLegend.setName(if (params.hasKey("name")) params.getString("name") else "")
            flowLegend.setName2(if (params.hasKey("name2")) params.getString("name2") else "")
            // The title size defaults to 10 and both name colors default to #999999; they are
            // applied to the new render created above.
            flowLegend.legendRender.setTitleTextSize(
                if (params.hasKey("nameTextSize")) params.getInt(
                    "nameTextSize"
                ) else 10
            )
            //名称字体颜色
            flowLegend.legendRender.setTitleColor(
                Color.parseColor(
                    if (params.hasKey("nameTextColor")) params.getString(
                        "nameTextColor"
                    ) else "#999999"
                )
            )
            flowLegend.legendRender.setTitleColor2(
                Color.parseColor(
                    if (params.hasKey("nameTextColor2")) params.getString(
                        "nameTextColor2"
                    ) else "#999999"
                )
            )

            try {
                // The values are read as doubles inside their own try, so a value of the wrong
                // type is only logged and the rest of the setup still runs; if value succeeds and
                // value2 fails, value takes its new number and value2 keeps its previous one.
                flowLegend.setValue(if (params.hasKey("value")) params.getDouble("value") else 0.0)
                flowLegend.setValue2(if (params.hasKey("value2")) params.getDouble("value2") else 0.0)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // type is the string that onLegendTaped later sends to JS for this legend; it defaults
            // to empty.
            flowLegend.setType(if (params.hasKey("type")) params.getString("type") else "")
            flowLegend.setShowCT(if (params.hasKey("showCT")) params.getBoolean("showCT") else false)
            flowLegend.setShowNoData(if (params.hasKey("showNoData")) params.getBoolean("showNoData") else false)
            //设置值的大小
            flowLegend.legendRender.setValueTextSize(
                if (params.hasKey("valueTextSize")) params.getInt(
                    "valueTextSize"
                ) else ILegendRender.DEFAULT_TEXT_SIZE_SP
            )
            //字体颜色
            flowLegend.legendRender.setValueColor(
                Color.parseColor(
                    if (params.hasKey("valueTextColor")) params.getString(
                        "valueTextColor"
                    ) else "#39414A"
                )
            )
            flowLegend.legendRender.setValueColor2(
                Color.parseColor(
                    if (params.hasKey("valueTextColor2")) params.getString(
                        "valueTextColor2"
                    ) else "#39414A"
                )
            )
            flowLegend.setUnit(if (params.hasKey("unit")) params.getString("unit") else "")
            flowLegend.setUnit2(if (params.hasKey("unit2")) params.getString("unit2") else "")

            //是否有充电小车
            if (params.hasKey("hasEv")) {
                flowLegend.setHasEv(params.getBoolean("hasEv"))
            } else {
                flowLegend.setHasEv(false)
            }

            try {
                // subValue is read as a string, unlike value and value2, and a failure here is
                // logged without stopping the remaining settings.
                flowLegend.setSubValue(if (params.hasKey("subValue")) params.getString("subValue") else "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            //副值的字体颜色
            flowLegend.legendRender.setSubValueColor(
                Color.parseColor(
                    if (params.hasKey("subValueTextColor")) params.getString(
                        "subValueTextColor"
                    ) else "#9B9999"
                )
            )
            //副值大小
            flowLegend.legendRender.setSubValueTextSize(
                if (params.hasKey("subValueTextSize")) params.getInt(
                    "subValueTextSize"
                ) else 12
            )
            //副值Y轴的偏移
            flowLegend.setHorizontalCenterItemYOffset(
                SizeUtils.dp2px(
                    mCallerContext,
                    if (params.hasKey("horizontalCenterItemYOffset")) params.getInt("horizontalCenterItemYOffset") else 0
                )
            )

            // Only DefaultLegendRender supports an item order. legendStyle picks the order of
            // icon, name, value and sub-value; for example vertical_normal_3 puts the icon last.
            // An unknown style keeps whatever order the new render starts with.
            when (val render = flowLegend.legendRender) {
                is DefaultLegendRender -> {
                    //网关风格 ["vertical_normal_1", "vertical_normal_2", "vertical_normal_3", "vertical_normal_4"]
                    val renderStyle =
                        if (params.hasKey("legendStyle")) params.getString("legendStyle") else "vertical_normal_1"
                    when (renderStyle) {
                        "vertical_normal_1" -> {
                            render.setItemConfig(
                                arrayOf(
                                    DefaultLegendRender.ItemSequence.ICON,
                                    DefaultLegendRender.ItemSequence.NAME,
                                    DefaultLegendRender.ItemSequence.VALUE,
                                    DefaultLegendRender.ItemSequence.SUB_VALUE
                                )
                            )
                        }

                        "vertical_normal_2" -> {
                            render.setItemConfig(
                                arrayOf(
                                    DefaultLegendRender.ItemSequence.SUB_VALUE,
                                    DefaultLegendRender.ItemSequence.ICON,
                                    DefaultLegendRender.ItemSequence.VALUE,
                                    DefaultLegendRender.ItemSequence.NAME
                                )
                            )

                        }

                        "vertical_normal_3" -> {
                            render.setItemConfig(
                                arrayOf(
                                    DefaultLegendRender.ItemSequence.SUB_VALUE,
                                    DefaultLegendRender.ItemSequence.VALUE,
                                    DefaultLegendRender.ItemSequence.NAME,
                                    DefaultLegendRender.ItemSequence.ICON
                                )
                            )
                        }

                        "vertical_normal_4" -> {
                            render.setItemConfig(
                                arrayOf(
                                    DefaultLegendRender.ItemSequence.VALUE,
                                    DefaultLegendRender.ItemSequence.NAME,
                                    DefaultLegendRender.ItemSequence.ICON,
                                    DefaultLegendRender.ItemSequence.SUB_VALUE
                                )
                            )
                        }

                        else -> {

                        }
                    }
                }

                else -> {

                }
            }

            // State is applied only when a state map is sent, and flowEnable and enable then
            // default to false when missing.
            if (params.hasKey("state")) {
                val stateMap = params.getMap("state")
                if (stateMap != null) {
                    //能否流动
                    val flowEnable =
                        if (stateMap.hasKey("flowEnable")) stateMap.getBoolean("flowEnable") else false
                    flowLegend.isFlowEnable = flowEnable
                    // The direction is written only when flowing is enabled, so a legend that does
                    // not flow keeps its last direction.
                    if (flowEnable) {
                        // The comparison is exact and case-sensitive: only reverse gives REVERSE,
                        // and any other string gives FORWARD.
                        if ("reverse".equals(stateMap.getString("flowDirection"))) {
                            //逆向
                            flowLegend.flowDirection = FlowLegend.FlowDirection.REVERSE
                        } else {
                            //正向
                            flowLegend.flowDirection = FlowLegend.FlowDirection.FORWARD
                        }
                    }

                    val enable = if (stateMap.hasKey("enable")) stateMap.getBoolean("enable") else false
                    flowLegend.isEnable = enable
                }
            }

            //设置图例路径的形状是怎么样的
            if (params.hasKey("pathType") && "simple".equals(params.getString("pathType"), true)) {
                flowLegend.pathType = FlowLegend.PathType.SIMPLE
            } else {
                flowLegend.pathType = FlowLegend.PathType.NORMAL
            }

            //标签
            if (params.hasKey("attachInfo")) {
                val attachInfo: ReadableArray? = params.getArray("attachInfo")
                // attachInfo replaces the previous list only when its key is present, and a null
                // array sets it to null.
                flowLegend.attachInfo = attachInfo?.toArrayList()
            }

            // This redraws after all fields are set; icon callbacks from Glide trigger further
            // redraws when their images arrive.
            flowDiagramGroup.flowDiagram.notifyDataSetChanged()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * 加载状态图标
     */
    private fun loadStateIcon(
        flowDiagram: FlowDiagram,
        legend: FlowLegend,
        params: ReadableMap
    ) {
        // stateIcon is expected as { width, height, source: { uri, width, height } }. A missing
        // key or a null source throws, and the catch below then switches the state icon off.
        if (params.hasKey("stateIcon")) {
            try {
                val iconMap = params.getMap("stateIcon")
                iconMap?.let {
                    val iconWidth: Double = iconMap.getDouble("width")
                    val iconHeight: Double = iconMap.getDouble("height")

                    val sourceMap = iconMap.getMap("source")!!
                    val imageUri = sourceMap.getString("uri")
                    val sourceWidth = sourceMap.getDouble("width")
                    val sourceHeight = sourceMap.getDouble("height")

                    //确定宽度，不变，高度按照比例适配
                    val dHeight = iconWidth * sourceHeight / sourceWidth
                    // The height follows the source aspect ratio from the given width: width 24
                    // with a 48x32 source gives 24*32/48 = 16, and both sizes are converted from
                    // dp to pixels before loading. For http uris the callback runs later; for
                    // drawable names it runs before loadImage returns.
                    loadImage(
                        mCallerContext, imageUri!!, Size(
                            SizeUtils.dp2px(mCallerContext, iconWidth.toFloat()),
                            SizeUtils.dp2px(mCallerContext, dHeight.toFloat())
                        )
                    ) { bitmap ->
                        legend.setStateIconEnable(true)
                        // The flag is turned on together with the bitmap, so the state icon is
                        // enabled only once a bitmap exists.
                        legend.stateIcon = bitmap
                        flowDiagram.notifyDataSetChanged()
                    }
                }
            } catch (ex: Exception) {
                // This also catches the exception loadImage throws for an unknown drawable name.
                legend.setStateIconEnable(false)
                legend.stateIcon = null
                flowDiagram.notifyDataSetChanged()
            }
        } else {
            legend.setStateIconEnable(false)
            legend.stateIcon = null
            flowDiagram.notifyDataSetChanged()
        }
    }

    /**
     * 加载图标
     */
    private fun loadIcon(
        flowDiagram: FlowDiagram,
        legendPosition: FlowLegend.LegendPosition,
        legend: FlowLegend,
        params: ReadableMap
    ) {
        params.run {
            // A missing icon key throws outside the try below, so it reaches configLegend's catch
            // instead of removing the legend here.
            if (params.hasKey("icon")) {
                try {
                    val iconMap = params.getMap("icon")
                    iconMap?.let {
                        val iconWidth: Double = iconMap.getDouble("width")
                        val iconHeight: Double = iconMap.getDouble("height")

                        // An icon map without source is treated the same as a missing icon, but
                        // inside the try, so it removes the legend.
                        if (iconMap.hasKey("source")) {
                            val sourceMap = iconMap.getMap("source")!!
                            val imageUri = sourceMap.getString("uri")
                            val sourceWidth = sourceMap.getDouble("width")
                            val sourceHeight = sourceMap.getDouble("height")

                            //确定宽度，不变，高度按照比例适配
                            val dHeight = iconWidth * sourceHeight / sourceWidth
                            // Sizing works as in loadStateIcon: width 40 with a 200x100 source
                            // gives a height of 20 dp, both converted to pixels.
                            loadImage(
                                mCallerContext, imageUri!!, Size(
                                    SizeUtils.dp2px(mCallerContext, iconWidth.toFloat()),
                                    SizeUtils.dp2px(mCallerContext, dHeight.toFloat())
                                )
                            ) { bitmap ->
                                legend.iconBitmap = bitmap
                                flowDiagram.notifyDataSetChanged()
                            }
                        } else {
                            throw IllegalArgumentException("没有参数： 【icon】")
                        }
                    }
                } catch (ex: Exception) {
                    // Any failure inside, such as a missing width, height or source or an unknown
                    // drawable name, removes the legend at this position from the render;
                    // configLegend then goes on setting fields on the FlowLegend object it already
                    // holds.
                    flowDiagram.render.setFlowLegend(legendPosition, null)
                    flowDiagram.notifyDataSetChanged()
                    ex.printStackTrace()
                }
            } else {
                throw IllegalArgumentException("没有参数： 【icon】")
            }
        }
    }

    /**
     * 加载图片，网络地址通过Glide加载，否则从drawable资源中读取
     */
    private fun loadImage(
        context: Context,
        iconUri: String,
        targetSize: Size,
        imageCallback: (Bitmap) -> Unit
    ) {
        // An empty uri returns without calling the callback, so the legend keeps its previous
        // bitmap.
        if (TextUtils.isEmpty(iconUri)) {
            return
        }
        // Any uri that starts with http, in any letter case and including https, is loaded through
        // Glide; everything else is treated as a drawable resource name.
        if (iconUri.startsWith("http", true)) {
            // override combined with fitCenter scales the image to fit inside the target size
            // while keeping its aspect ratio, and skipMemoryCache makes each load bypass Glide's
            // memory cache. Glide delivers the result on the main thread after loading, so the
            // bitmap can arrive after configLegend has returned.
            Glide.with(context).asBitmap()
                .override(targetSize.width, targetSize.height)
                .fitCenter()
                .load(iconUri)
                .skipMemoryCache(true)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageCallback(resource)
                    }

                    // Nothing is reset when Glide clears the target; the legend keeps the bitmap
                    // it was given.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        } else {
            // The drawable is looked up by name in the app package. An id of 0 means no drawable
            // has that name, and the exception thrown here reaches the caller's catch.
            val id = context.resources.getIdentifier(iconUri, "drawable", context.packageName)
            if (id == 0) {
                throw IllegalArgumentException("没有参数： 【icon】")
            }
            // A vector or other XML drawable does not decode, so it is drawn into a bitmap instead.
            val bitmap = BitmapFactory.decodeResource(context.resources, id)
                ?: context.getDrawable(id)!!.let { drawable ->
                    Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                        .also { drawable.setBounds(0, 0, it.width, it.height); drawable.draw(Canvas(it)) }
                }
            //按目标宽度等比缩放
            val matrix = Matrix()
            // Only the target width sets the scale and the height follows the bitmap's own ratio,
            // so targetSize.height is unused on this path; for example, target width 60 and a
            // 120x80 bitmap give scale 0.5 and a 60x40 result.
            val scale = targetSize.width * 1.0f / bitmap.width
            matrix.postScale(scale, scale)
            // filter=true smooths the scaled pixels, and the resulting bitmap is passed to the
            // callback at once, before this method returns.
            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            imageCallback(scaledBitmap)
        }
    }

    /**
     * 获取图例标题样式
     * @param params 图例标题样式
     */
    private fun getLegendTitle(params: ReadableMap?): LegendTitle? {
        // A null map yields null, which clears the title when it is assigned.
        params?.let {
            val legendTitle = LegendTitle()
            //标题背景颜色
            legendTitle.bgColor = if (params.hasKey("bgColor")) params.getString("bgColor") else "#F0F0F0"
            //标题字体颜色
            legendTitle.textColor = "#cc333333"
            //标题内容
            legendTitle.content =
                if (params.hasKey(
                        "content"
                    )
                ) params.getString("content") else "Inverter"
            //标题字体大小
            legendTitle.fontSize =
                if (params.hasKey(("fontSize"))) {
                    // A given fontSize is converted from sp to pixels, while the default 15 is
                    // used without conversion; contentYOffset below follows the same pattern,
                    // using dp and a default of 30.
                    SizeUtils.sp2px(
                        mCallerContext,
                        params.getInt("fontSize")
                    )
                } else {
                    15
                }

            //标题字体y轴偏移
            legendTitle.contentYOffset =
                if (params.hasKey(("contentYOffset"))) {
                    SizeUtils.dp2px(
                        mCallerContext,
                        params.getInt("contentYOffset")
                    )
                } else {
                    30
                }
            return legendTitle
        }
        return null
    }

}

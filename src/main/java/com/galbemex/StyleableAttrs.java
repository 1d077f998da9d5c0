package com.galbemex;

/** 自定义控件属性文件 */
public final class StyleableAttrs {

	/** CircleImageView attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #CircleImageView_name com.galbemex:name}</code></td><td></td></tr>
	   </table>
	   @see #CircleImageView_name
	 */
	public static final int[] CircleImageView = {
		0x7f01000e
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#name}
	  attribute's value can be found in the {@link #CircleImageView} array.


	  @attr name com.galbemex:name
	  */
	public static final int CircleImageView_name = 0;

	/** Circle attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #Circle_circleBackground com.galbemex:circleBackground}</code></td><td>2130771968</td></tr>
	   <tr><td><code>{@link #Circle_firstChildPosition com.galbemex:firstChildPosition}</code></td><td>2130771969</td></tr>
	   <tr><td><code>{@link #Circle_rotateToCenter com.galbemex:rotateToCenter}</code></td><td>2130771970</td></tr>
	   <tr><td><code>{@link #Circle_isRotating com.galbemex:isRotating}</code></td><td>2130771971</td></tr>
	   <tr><td><code>{@link #Circle_speed com.galbemex:speed}</code></td><td>2130771972</td></tr>
	   </table>
	   @see #Circle_circleBackground
	   @see #Circle_firstChildPosition
	   @see #Circle_isRotating
	   @see #Circle_rotateToCenter
	   @see #Circle_speed
	 */
	public static final int[] Circle = {
		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
		0x7f010004
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#circleBackground}
	  attribute's value can be found in the {@link #Circle} array.


	  @attr name com.galbemex:circleBackground
	  */
	public static final int Circle_circleBackground = 0;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#firstChildPosition}
	  attribute's value can be found in the {@link #Circle} array.


	  @attr name com.galbemex:firstChildPosition
	  */
	public static final int Circle_firstChildPosition = 1;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#isRotating}
	  attribute's value can be found in the {@link #Circle} array.


	  @attr name com.galbemex:isRotating
	  */
	public static final int Circle_isRotating = 3;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rotateToCenter}
	  attribute's value can be found in the {@link #Circle} array.


	  @attr name com.galbemex:rotateToCenter
	  */
	public static final int Circle_rotateToCenter = 2;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#speed}
	  attribute's value can be found in the {@link #Circle} array.


	  @attr name com.galbemex:speed
	  */
	public static final int Circle_speed = 4;

	/** Circle Flow Indicator attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_activeColor com.galbemex:activeColor}</code></td><td>2130771973</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_inactiveColor com.galbemex:inactiveColor}</code></td><td>2130771974</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_radius com.galbemex:radius}</code></td><td>2130771975</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_circleSeparation com.galbemex:circleSeparation}</code></td><td>2130771976</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_currentCircleMultiple com.galbemex:currentCircleMultiple}</code></td><td>2130771977</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_centered com.galbemex:centered}</code></td><td>2130771978</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_fadeOut com.galbemex:fadeOut}</code></td><td>2130771979</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_inactiveType com.galbemex:inactiveType}</code></td><td>2130771980</td></tr>
	   <tr><td><code>{@link #CircleFlowIndicator_activeType com.galbemex:activeType}</code></td><td>2130771981</td></tr>
	   </table>
	   @see #CircleFlowIndicator_activeColor
	   @see #CircleFlowIndicator_activeType
	   @see #CircleFlowIndicator_centered
	   @see #CircleFlowIndicator_circleSeparation
	   @see #CircleFlowIndicator_currentCircleMultiple
	   @see #CircleFlowIndicator_fadeOut
	   @see #CircleFlowIndicator_inactiveColor
	   @see #CircleFlowIndicator_inactiveType
	   @see #CircleFlowIndicator_radius
	 */
	public static final int[] CircleFlowIndicator = {
		0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
		0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
		0x7f01000d
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#activeColor}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:activeColor
	  */
	public static final int CircleFlowIndicator_activeColor = 0;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#activeType}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:activeType
	  */
	public static final int CircleFlowIndicator_activeType = 8;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#centered}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:centered
	  */
	public static final int CircleFlowIndicator_centered = 5;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#circleSeparation}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:circleSeparation
	  */
	public static final int CircleFlowIndicator_circleSeparation = 3;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#currentCircleMultiple}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:currentCircleMultiple
	  */
	public static final int CircleFlowIndicator_currentCircleMultiple = 4;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#fadeOut}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:fadeOut
	  */
	public static final int CircleFlowIndicator_fadeOut = 6;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#inactiveColor}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:inactiveColor
	  */
	public static final int CircleFlowIndicator_inactiveColor = 1;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#inactiveType}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:inactiveType
	  */
	public static final int CircleFlowIndicator_inactiveType = 7;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#radius}
	  attribute's value can be found in the {@link #CircleFlowIndicator} array.


	  @attr name com.galbemex:radius
	  */
	public static final int CircleFlowIndicator_radius = 2;

	/** FontText attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #FontText_typeface com.galbemex:typeface}</code></td><td></td></tr>
	   </table>
	   @see #FontText_typeface
	 */
	public static final int[] FontText = {
		0x7f01000f
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#typeface}
	  attribute's value can be found in the {@link #FontText} array.


	  @attr name com.galbemex:typeface
	  */
	public static final int FontText_typeface = 0;

	/** PullRefreshLayout attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #PullRefreshLayout_type com.galbemex:type}</code></td><td>2130771984</td></tr>
	   <tr><td><code>{@link #PullRefreshLayout_colors com.galbemex:colors}</code></td><td>2130771985</td></tr>
	   </table>
	   @see #PullRefreshLayout_colors
	   @see #PullRefreshLayout_type
	 */
	public static final int[] PullRefreshLayout = {
		0x7f010010, 0x7f010011
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#colors}
	  attribute's value can be found in the {@link #PullRefreshLayout} array.


	  @attr name com.galbemex:colors
	  */
	public static final int PullRefreshLayout_colors = 1;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#type}
	  attribute's value can be found in the {@link #PullRefreshLayout} array.


	  @attr name com.galbemex:type
	  */
	public static final int PullRefreshLayout_type = 0;

	/** RippleBackground attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #RippleBackground_rb_color com.galbemex:rb_color}</code></td><td>2130771986</td></tr>
	   <tr><td><code>{@link #RippleBackground_rb_strokeWidth com.galbemex:rb_strokeWidth}</code></td><td>2130771987</td></tr>
	   <tr><td><code>{@link #RippleBackground_rb_radius com.galbemex:rb_radius}</code></td><td>2130771988</td></tr>
	   <tr><td><code>{@link #RippleBackground_rb_duration com.galbemex:rb_duration}</code></td><td>2130771989</td></tr>
	   <tr><td><code>{@link #RippleBackground_rb_rippleAmount com.galbemex:rb_rippleAmount}</code></td><td>2130771990</td></tr>
	   <tr><td><code>{@link #RippleBackground_rb_scale com.galbemex:rb_scale}</code></td><td>2130771991</td></tr>
	   <tr><td><code>{@link #RippleBackground_rb_type com.galbemex:rb_type}</code></td><td>2130771992</td></tr>
	   </table>
	   @see #RippleBackground_rb_color
	   @see #RippleBackground_rb_duration
	   @see #RippleBackground_rb_radius
	   @see #RippleBackground_rb_rippleAmount
	   @see #RippleBackground_rb_scale
	   @see #RippleBackground_rb_strokeWidth
	   @see #RippleBackground_rb_type
	 */
	public static final int[] RippleBackground = {
		0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
		0x7f010016, 0x7f010017, 0x7f010018
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_color}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_color
	  */
	public static final int RippleBackground_rb_color = 0;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_duration}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_duration
	  */
	public static final int RippleBackground_rb_duration = 3;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_radius}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_radius
	  */
	public static final int RippleBackground_rb_radius = 2;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_rippleAmount}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_rippleAmount
	  */
	public static final int RippleBackground_rb_rippleAmount = 4;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_scale}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_scale
	  */
	public static final int RippleBackground_rb_scale = 5;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_strokeWidth}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_strokeWidth
	  */
	public static final int RippleBackground_rb_strokeWidth = 1;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#rb_type}
	  attribute's value can be found in the {@link #RippleBackground} array.


	  @attr name com.galbemex:rb_type
	  */
	public static final int RippleBackground_rb_type = 6;

	/** RoundProgressBar attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #RoundProgressBar_roundColor com.galbemex:roundColor}</code></td><td>2130771993</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_roundProgressColor com.galbemex:roundProgressColor}</code></td><td>2130771994</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_roundWidth com.galbemex:roundWidth}</code></td><td>2130771995</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_textColor1 com.galbemex:textColor1}</code></td><td>2130771996</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_textSize1 com.galbemex:textSize1}</code></td><td>2130771997</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_max com.galbemex:max}</code></td><td>2130771998</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_textIsDisplayable com.galbemex:textIsDisplayable}</code></td><td>2130771999</td></tr>
	   <tr><td><code>{@link #RoundProgressBar_style com.galbemex:style}</code></td><td>2130772000</td></tr>
	   </table>
	   @see #RoundProgressBar_max
	   @see #RoundProgressBar_roundColor
	   @see #RoundProgressBar_roundProgressColor
	   @see #RoundProgressBar_roundWidth
	   @see #RoundProgressBar_style
	   @see #RoundProgressBar_textColor1
	   @see #RoundProgressBar_textIsDisplayable
	   @see #RoundProgressBar_textSize1
	 */
	public static final int[] RoundProgressBar = {
		0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
		0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#max}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:max
	  */
	public static final int RoundProgressBar_max = 5;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#roundColor}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:roundColor
	  */
	public static final int RoundProgressBar_roundColor = 0;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#roundProgressColor}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:roundProgressColor
	  */
	public static final int RoundProgressBar_roundProgressColor = 1;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#roundWidth}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:roundWidth
	  */
	public static final int RoundProgressBar_roundWidth = 2;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#style}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:style
	  */
	public static final int RoundProgressBar_style = 7;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#textColor1}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:textColor1
	  */
	public static final int RoundProgressBar_textColor1 = 3;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#textIsDisplayable}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:textIsDisplayable
	  */
	public static final int RoundProgressBar_textIsDisplayable = 6;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#textSize1}
	  attribute's value can be found in the {@link #RoundProgressBar} array.


	  @attr name com.galbemex:textSize1
	  */
	public static final int RoundProgressBar_textSize1 = 4;

	/** TitleFlowIndicator attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_titlePadding com.galbemex:titlePadding}</code></td><td>2130772001</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_clipPadding com.galbemex:clipPadding}</code></td><td>2130772002</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_selectedColor com.galbemex:selectedColor}</code></td><td>2130772003</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_selectedBold com.galbemex:selectedBold}</code></td><td>2130772004</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_selectedSize com.galbemex:selectedSize}</code></td><td>2130772005</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_textColor com.galbemex:textColor}</code></td><td>2130772006</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_textSize com.galbemex:textSize}</code></td><td>2130772007</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_footerLineHeight com.galbemex:footerLineHeight}</code></td><td>2130772008</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_footerColor com.galbemex:footerColor}</code></td><td>2130772009</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_footerTriangleHeight com.galbemex:footerTriangleHeight}</code></td><td>2130772010</td></tr>
	   <tr><td><code>{@link #TitleFlowIndicator_customTypeface com.galbemex:customTypeface}</code></td><td>2130772011</td></tr>
	   </table>
	   @see #TitleFlowIndicator_clipPadding
	   @see #TitleFlowIndicator_customTypeface
	   @see #TitleFlowIndicator_footerColor
	   @see #TitleFlowIndicator_footerLineHeight
	   @see #TitleFlowIndicator_footerTriangleHeight
	   @see #TitleFlowIndicator_selectedBold
	   @see #TitleFlowIndicator_selectedColor
	   @see #TitleFlowIndicator_selectedSize
	   @see #TitleFlowIndicator_textColor
	   @see #TitleFlowIndicator_textSize
	   @see #TitleFlowIndicator_titlePadding
	 */
	public static final int[] TitleFlowIndicator = {
		0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
		0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
		0x7f010029, 0x7f01002a, 0x7f01002b
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#clipPadding}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:clipPadding
	  */
	public static final int TitleFlowIndicator_clipPadding = 1;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#customTypeface}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:customTypeface
	  */
	public static final int TitleFlowIndicator_customTypeface = 10;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#footerColor}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:footerColor
	  */
	public static final int TitleFlowIndicator_footerColor = 8;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#footerLineHeight}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:footerLineHeight
	  */
	public static final int TitleFlowIndicator_footerLineHeight = 7;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#footerTriangleHeight}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:footerTriangleHeight
	  */
	public static final int TitleFlowIndicator_footerTriangleHeight = 9;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#selectedBold}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:selectedBold
	  */
	public static final int TitleFlowIndicator_selectedBold = 3;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#selectedColor}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:selectedColor
	  */
	public static final int TitleFlowIndicator_selectedColor = 2;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#selectedSize}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:selectedSize
	  */
	public static final int TitleFlowIndicator_selectedSize = 4;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#textColor}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:textColor
	  */
	public static final int TitleFlowIndicator_textColor = 5;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#textSize}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:textSize
	  */
	public static final int TitleFlowIndicator_textSize = 6;
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#titlePadding}
	  attribute's value can be found in the {@link #TitleFlowIndicator} array.


	  @attr name com.galbemex:titlePadding
	  */
	public static final int TitleFlowIndicator_titlePadding = 0;

	/** ViewFlow attributes
	   <p>Includes the following attributes:</p>
	   <table>
	   <colgroup align="left" />
	   <colgroup align="left" />
	   <tr><th>Attribute</th><th>Description</th></tr>
	   <tr><td><code>{@link #ViewFlow_sidebuffer com.galbemex:sidebuffer}</code></td><td>2130772012</td></tr>
	   </table>
	   @see #ViewFlow_sidebuffer
	 */
	public static final int[] ViewFlow = {
		0x7f01002c
	};
	/**
	  <p>This symbol is the offset where the {@link com.galbemex.R.attr#sidebuffer}
	  attribute's value can be found in the {@link #ViewFlow} array.


	  @attr name com.galbemex:sidebuffer
	  */
	public static final int ViewFlow_sidebuffer = 0;
};

package com.allalin.articlelibrary.ui.detail.article.util

/**
 * The layouts a publication XML is made for, named by their frame.
 */
object TWXPublicationUtil {

    /**
     * Frames are written longer side first; isPhone is true only for the PHONE entries.
     */
    enum class XmlTypes(val type: TWXPublicationXmlType) {
        PHONE_S(TWXPublicationXmlType("568x320", true)),
        PHONE_M(TWXPublicationXmlType("667x375", true)),
        PHONE_L(TWXPublicationXmlType("736x414", true)),
        TABLET_ANDROID7(TWXPublicationXmlType("1024x600", false)),
        TABLET_ANDROID10(TWXPublicationXmlType("1280x800", false)),
        TABLET_IPAD(TWXPublicationXmlType("1024x768", false))
    }

    /** name is the frame, such as "1024x768". */
    class TWXPublicationXmlType(val name: String, val isPhone: Boolean)

    fun getPublicationXmlType(type: XmlTypes): TWXPublicationXmlType = type.type

    /** Every layout uses the same asset files. */
    fun getQualifiedFilename(file: String, type: XmlTypes?): String = file

    /** XML coordinates are the layout's own units. */
    fun getEffectiveDimension(value: Double): Double = value
}

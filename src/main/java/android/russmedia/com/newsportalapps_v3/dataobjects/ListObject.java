/*
 * Defines the base type for every entry in a news list, with integer type codes that each subclass
 * returns from getListType to say which kind of row it is. The codes are not in declaration order
 * (Live is 46 while Ad_Native, declared before it, is 55), so read the value rather than the
 * position. isTikTok gives a default that subclasses may override.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public abstract class ListObject {

    /**
     * Each code must stay distinct, because a caller tells row kinds apart by this number alone;
     * ListWebview, for example, returns either List_Type_Webview or List_Type_Instagram from the
     * same class.
     */
    public static final int List_Type_Big = 0;
	public static final int List_Type_Big_Teaser = 1;
	public static final int List_Type_Small = 2;
	public static final int List_Type_Small_Half = 3;
	public static final int List_Type_Weather = 4;
	public static final int List_Type_Ad = 5;
	public static final int List_Type_Slider = 6;
	public static final int List_Type_Spacer = 7;
	public static final int List_Type_Special = 8;
	public static final int List_Type_Special_Visual = 9;
    public static final int List_Type_Buttonslider = 11;
    public static final int List_Type_Buttonslider_Single = 12;
    public static final int List_Type_Radioplayer = 13;
    public static final int List_Type_Radiocharts = 14;
    public static final int List_Type_TrafficBox = 15;
    public static final int List_Type_Mediaslider = 16;
	public static final int List_Type_Instagram = 17;
	public static final int List_Type_MostRead = 18;
	public static final int List_Type_Chartbeat = 19;
	public static final int List_Type_Twitter = 20;
	public static final int List_Type_Webview = 21;
	public static final int List_Type_WeatherWarning= 22;
	public static final int List_Type_Traffic = 23;
	public static final int List_Type_Servicewidget = 24;
	public static final int List_Type_Banner = 25;
  	public static final int List_Type_MostEverything = 26;
  	public static final int List_Type_Mediacenter = 27;
	public static final int List_Type_LiveVideo = 28;
    public static final int List_Type_Instagram_Vienna = 29;
    public static final int List_Type_Cutnutstories = 30;
	public static final int List_Type_Galleryslider = 31;
	public static final int List_Type_VPlusSlider = 32;
	public static final int List_Type_PremiumContent = 33;
	public static final int List_Type_PremiumContentCount = 34;
	public static final int List_Type_Big_First = 48;
	public static final int List_Type_Aufmacher_Extended = 49;
	public static final int List_Type_Error = 50;
	public static final int List_Type_Ad_Native = 55;
	public static final int List_Type_Live = 46;
	public static final int List_Type_Marquee = 45;
	public static final int List_Type_Sponsored = 47;




	/**
	 * Each subclass returns one of the constants above; ListWebview and MediaSlider choose the
	 * value at run time instead of returning a fixed constant.
	 */
	public abstract int getListType();
    /**
     * Defaults to false. ListNews and ListStickyVideoWidget return true: the new dashboard shows
     * them as full-screen cards.
     */
    public boolean  isTikTok(){
        return false;
    }
	}

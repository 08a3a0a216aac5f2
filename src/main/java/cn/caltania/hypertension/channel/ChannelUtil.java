/*
 * Resolves the app's distribution channel from the UMENG_CHANNEL manifest meta-data and a channels
 * XML resource, and exposes its code, name and category. getChannel parses the resource into a
 * static cache of soft references on first use and looks up the channel id. On a hit it stamps the
 * product flag from KANG_PRODUCT meta-data onto the channel and makes it Channel.default_channel.
 * The getters fall back to default_channel, so a miss yields the last channel resolved, or the
 * built-in portal channel before any lookup succeeds. Category names map to bit flags that can be
 * ORed together.
 */
package cn.caltania.hypertension.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import cn.caltania.hypertension.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelUtil {

    /**
     * Cache from channel id to parsed channel; soft references let the VM drop entries under
     * memory pressure, which getChannel handles by re-parsing.
     */
    private static final HashMap<String, SoftReference<Channel>> channels = new HashMap<String, SoftReference<Channel>>();

    private static final HashMap<String, Integer> categorys = new HashMap<String, Integer>() {
        {
            put("self", CAT_SELF);
            put("market", CAT_MARKET);
            put("productor", CAT_PRODUCTOR);
            put("operator", CAT_OPERATOR);
            put("others", CAT_OTHERS);
        }
    };

    private static final HashMap<String, Integer> products = new HashMap<String, Integer>() {
        {
            put("comoncare", PDT_COMONCARE);
            put("hypertension", PDT_HYPERTENSION);
            put("hypotension", PDT_HYPOTENSION);
        }
    };

    /**
     * Category values are bit flags so several can be combined; CAT_SELF has all low eight bits
     * set.
     */
    public static final int CAT_SELF = 0xff;
    public static final int CAT_MARKET = 0x01;
    public static final int CAT_PRODUCTOR = 0x02;
    public static final int CAT_OPERATOR = 0x04;
    public static final int CAT_OTHERS = 0x08;

    public static final int PDT_COMONCARE = 0x01;
    public static final int PDT_HYPERTENSION = 0x02;
    public static final int PDT_HYPOTENSION = 0x04;

    private static void parseXml(Context context) {
        // Walks every start tag, and only item elements become channels: id, code (0 when absent)
        // and cat come from attributes, and the name from the element text. productId is left
        // unset here and filled in by getChannel. A parse or IO error stops the walk but keeps the
        // items already read.
        XmlResourceParser parser = context.getResources().getXml(R.xml.channels);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("item")) {
                            Channel channel = new Channel();
                            channel.id = parser.getAttributeValue(null, "id");
                            channel.code = parser.getAttributeIntValue(null, "code", 0);
                            channel.cat = ChannelUtil.parseCat(parser.getAttributeValue(null, "cat"));
                            channel.name = parser.nextText();
                            if (channel.name == null) {
                                channel.name = "";
                            }
                            channels.put(channel.id ,new SoftReference<Channel>(channel));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the value on '|' and ORs the flag of each known name; unknown names add 0. Example:
     * "market|operator" gives 0x01|0x04 = 0x05, while null, empty or "foo" all give CAT_SELF.
     */
    public static int parseCat(String cat) {
        if (cat == null || cat.length() == 0) {
            return CAT_SELF;
        }
        String[] split = cat.split("\\|");
        int v = 0;
        for (String s : split) {
            Integer integer = categorys.get(s);
            if (null == integer) {
                integer = 0;
            }
            v |= integer;
        }
        return v == 0 ? CAT_SELF: v;
    }

    public static int getChannelCode(Context context) {
        Channel channel = getChannel(context);
        if (null != channel) {
            return channel.code;
        }
        return Channel.default_channel.code;
    }

    public static String getChannelName(Context context) {
        Channel channel = getChannel(context);
        if (null != channel) {
            return channel.name;
        }
        return Channel.default_channel.name;
    }

    /**
     * Returns the category of the current channel.
     * 
     * @param context
     * @return A bitmask of the CAT_ flags describing the channel as
     * self/market/productor/operator/others.
     */
    public static int getChannelCat(Context context) {
        Channel channel = getChannel(context);
        if (null != channel) {
            return channel.cat;
        }
        return Channel.default_channel.cat;
    }

    public static Channel getChannel(Context context){
        // needParse marks that the cache was just filled, so a miss in that fresh data means the
        // id is unknown and the fallback is returned at once.
        boolean needParse = false;
        if(channels.isEmpty()) {
            parseXml(context);
            needParse = true;
        }

        String channelID = getChannelID(context);
        SoftReference<Channel> channelSR = channels.get(channelID);
        if(channelSR == null && needParse) {
            return Channel.default_channel;
        }

        // Either the id was missing from an older cache or its soft reference was cleared:
        // re-parse to refill the cache, though this call still returns the fallback.
        if(channelSR == null || channelSR.get() == null) {
            parseXml(context);
        }else {
            Channel channel = channelSR.get();
            if(channel != null) {
                channel.productId = getProductID(context);
                // Makes this channel the answer for later misses.
                Channel.default_channel = channel;
                return channel;
            }
        }
        return Channel.default_channel;
    }
    
    /**
     * Also empties the category table, so parseCat afterwards maps every name to 0 and returns
     * CAT_SELF.
     */
    public static void clearCache(){
        channels.clear();
        categorys.clear();
    }

    public static String getChannelID(Context context) {
        // Without that meta-data key the id falls back to "portal", the id of the built-in default
        // channel.
        String metaData = getMetaData(context, "UMENG_CHANNEL");
        if (null != metaData) {
            return metaData;
        }
        return "portal";
    }

    /**
     * Returns the product code given by the KANG_PRODUCT meta-data,
     * for example comoncare/hypertension/hypotension.
     * @param context
     * @return The product code
     */
    public static int getProductID(Context context) {
        // Looks the meta-data string up in the products table, e.g. "hypertension" gives
        // PDT_HYPERTENSION; with no meta-data the result is PDT_COMONCARE.
        String metaData = getMetaData(context, "KANG_PRODUCT");
        if(null != metaData) {
            return products.get(metaData);
        }
        return PDT_COMONCARE;
    }

    private static String getMetaData(Context context, String name) {
        // Any failure is swallowed and reported as null. This includes a missing key, whose null
        // value makes toString throw.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            String msg = appInfo.metaData.get(name).toString();
            if (msg != null) {
                return msg;
            }
        } catch (Exception e) {
        }

        return null;
    }
}

/*
 * Holds the configuration strings NutsLogic reads: the app credentials passed to SDKInitialize,
 * language code constants, and the command names that link Unity and the native side. The fields
 * are public static and not final, so any code can reassign them at runtime.
 */
package com.weltador.game.fantasy;

public class SDKStaticConfig {

    /**
     * appid and appkey are the first two credentials given to NutsGameSDK.SDKInitialize in
     * SDKInit.
     */
    public static String appid="YOUR_APP_ID";
    public static String appkey="YOUR_APP_KEY";

    /**
     * Short language code strings, each labelled by its trailing comment.
     */
    public static String zh_cn="zh_cn";    //中文
    public static String en_us="en_us";    //英文
    public static String tr="tr";        //土耳其语
    public static String th_th="th_th"; //泰国
    public static String vi_vn="vi_vn"; //越南
    public static String jp="jp";       //日文
    public static String kr="kr";       //韩文
    public static String br="br";       //巴西
    public static String it="it";       //意大利
    public static String by="by";       //白俄罗斯
    public static String ar_ar="ar_ar"; //阿拉伯联合酋长国
    public static String zh_hk="zh_hk"; //中国香港
    public static String idn="idn";     //印度尼西亚
    public static String fr = "fr";     //法国
    public static String sp= "sp";      //西班牙
    public static String deu = "deu";       //德国


    /**
     * AFKEy is passed to SDKInitialize after appid and appkey.
     */
    public static String AFKEy="YOUR_APPSFLYER_DEV_KEY";
    public static String FacebookID="YOUR_FACEBOOK_APP_ID";

    /**
     * UnityCallSystem and DoPush compare each command string with equals against the incoming cmd,
     * so Unity must send these values exactly. Several are also reused as the cmd of replies sent
     * back through SystemCallUnity.
     */
    public static String ChannelInit="NativeCommand.ChannelInit";       //渠道初始化
    public static String ChannelLogin="NativeCommand.ChannelLogin";     //渠道登录
    public static String ChannelLogout="NativeCommand.ChannelLogout";   //渠道切号

    public static String PayRequest="NativeCommand.PayRequest";         //支付请求

    public static String PlayerCenter = "NativeCommand.PlayerCenter";   //打开用户中心

    /**
     * The field name differs from its value: Unity must send, and will receive,
     * "NativeCommand.PayQueryGoods".
     */
    public static String QueryGoods = "NativeCommand.PayQueryGoods"; //查询商品价格

    //添加重复推送与一次性推送
    public static String AddRepeatPush ="NativeCommand.AddRepeatPush";
    public static String AddOncePush ="NativeCommand.AddOncePush";

    /**
     * The value is spelled "RemoveOnecePushID", and the incoming cmd has to match that spelling
     * character for character.
     */
    public static String RemovePushID= "NativeCommand.RemoveOnecePushID"; //删除推送指定ID

    public static String RemoveAllNotification = "NativeCommand.RemoveAllNotification"; //清除所有推送

    public static String RemoveNotifiId = "NativeCommand.RemoveNotifiId"; //清除单独推送

    public static String RestartApp = "NativeCommand.RestartApp";   //重启应用


    //firebase Event
    public static String FireBaseLevelUpEvent = "NativeCommand.FireBaseLevelUpEvent";
    public static String FireBaseGuidBeginEvent = "NativeCommand.FireBaseGuidBeginEvent";
    public static String FireBaseGuidEndEvent = "NativeCommand.FireBaseGuidEndEvent";

}

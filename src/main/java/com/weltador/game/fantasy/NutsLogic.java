/*
 * Bridges a Unity game and NutsGameSDK. Unity passes a JSON command string to UnityCallSystem,
 * which reads its cmd field and dispatches to a handler: init, login, account switch, payment,
 * price query, user center, restart, Firebase events or local push. SDK results arrive later
 * through callbacks. Each callback builds a small JSON object, usually with a numeric status, and
 * hands it to SystemCallUnity, which sends it back to Unity tagged with a command name. All
 * handlers share the Activity stored by Init, so the singleton from GetInstance must be
 * initialized before the first command arrives.
 */
package com.weltador.game.fantasy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weltario.play.callback.NutsGetSkuDetailsCallback;
import com.weltario.play.callback.NutsInitCallbak;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.utils.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutsLogic {

    /**
     * 全局单例变量
     */
    public static NutsLogic instance = null;

    /**
     * 当前Activity
     */
    protected android.app.Activity curContext = null;

    /**
     * Unity播放器对象
     */
    protected com.unity3d.player.UnityPlayer unityPlayer = null;

    /**
     * 获取单例的静态接口
     *
     * @return 本类对象
     */
    public static NutsLogic GetInstance() {

        // The object is created lazily on the first call, and every later call returns that same
        // object, so the fields set by Init persist across all commands.
        if (instance == null) {

            instance = new NutsLogic();
        }
        return instance;
    }

    /**
     * 在Activity完成初始化后,调用一次初始化动作
     *
     * @param context 当前Activity
     * @param unityPlayer Unity播放器对象
     */
    public void Init(android.app.Activity context, com.unity3d.player.UnityPlayer unityPlayer) {
        // Set this before UnityCallSystem runs, since the handlers pass curContext to the SDK or
        // to AlarmManagerUtils. A second call replaces both values.
        this.curContext = context;
        this.unityPlayer = unityPlayer;
    }

    /**
     * Expects a JSON object with a string cmd and, for most commands, a params object. For
     * example,
     * {"cmd":"NativeCommand.PayRequest","params":{"order_id":"o1","goods_id":"g1","server_id":"s1","pay_type":"inapp"}}
     * ends in OnPay("s1","g1","o1","inapp").
     */
    public void UnityCallSystem(String jsonContent) {

        try {
            // A malformed string, or a missing required key in any branch, throws JSONException.
            // The exception is only printed, so that command is dropped and Unity gets no reply.
            JSONObject json = new JSONObject(jsonContent);
            String commandString = json.getString("cmd");

            if (SDKStaticConfig.ChannelInit.equals(commandString)) {
                JSONObject paramsJson = json.getJSONObject("params");
                // The sdk_language value is passed unchanged to SDKInitialize as its last
                // argument.
                String lanString = paramsJson.getString("sdk_language");
                //初始化
                SDKInit(lanString);

            } else if (SDKStaticConfig.ChannelLogin.equals(commandString)) {
                //登录
                SDKLogin();

            } else if (SDKStaticConfig.ChannelLogout.equals(commandString)) {
                //切号
                SDKLoginOut();

            } else if (SDKStaticConfig.PayRequest.equals(commandString)) {
                //支付
                JSONObject paramsJson = json.getJSONObject("params");
                String orderId = paramsJson.getString("order_id");
                String goodId = paramsJson.getString("goods_id");
                String userServerID = paramsJson.getString("server_id");
                String payType = paramsJson.getString("pay_type");
                // OnPay takes its arguments in a different order than the JSON keys: server,
                // goods, order, then pay type.
                OnPay(userServerID, goodId, orderId, payType);

            } else if (SDKStaticConfig.RestartApp.equals(commandString)) {
                //重启App
                DoRestart();
            } else if (SDKStaticConfig.PlayerCenter.equals(commandString)) {
                //用户中心
                PlayerCenter();
            } else if (SDKStaticConfig.QueryGoods.equals(commandString)) {
                //查询商品价格
                JSONObject paramsJson = json.getJSONObject("params");
                // These keys are camelCase, unlike the snake_case keys of the other commands, and
                // goodsId may hold several ids joined by '|'.
                String goodId = paramsJson.getString("goodsId");
                String goodsType = paramsJson.getString("goodsType");
                QueryGoods(goodId, goodsType);
            } else if (SDKStaticConfig.FireBaseLevelUpEvent.equals(commandString)) {
                //升级事件
                JSONObject paramsJson = json.getJSONObject("params");
                String roleName = paramsJson.getString("user_name");
                // getInt throws unless user_level is a number or a string that parses as one.
                int userLevel = paramsJson.getInt("user_level");
                FireBaseEvent(1, roleName, userLevel);
            } else if (SDKStaticConfig.FireBaseGuidBeginEvent.equals(commandString)) {
                //新手引导开始
                JSONObject paramsJson = json.getJSONObject("params");
                // getJSONObject still requires a params object, even though its contents are not
                // read and fixed arguments are passed instead.
                FireBaseEvent(2, "", 0);
            } else if (SDKStaticConfig.FireBaseGuidEndEvent.equals(commandString)) {
                //新手引导完成
                JSONObject paramsJson = json.getJSONObject("params");
                FireBaseEvent(3, "", 0);
            } else {
                // Every other cmd, including unknown ones, goes to DoPush, which ignores names it
                // does not match.
                DoPush(commandString, json);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Type 1 is level up, 2 is tutorial begin and 3 is tutorial complete; any other value does
     * nothing. roleName and level are used only for type 1.
     */
    private void FireBaseEvent(int type, String roleName, int level) {
        if (type == 1) {
            // leve up
            NutsGameSDK.fireBaseTrackingLevelUp(curContext, roleName, level);
        } else if (type == 2) {
            NutsGameSDK.fireBaseTrackingTutorialBegin(curContext);
            // tutorial begin
        } else if (type == 3) {
            NutsGameSDK.fireBaseTrackingTutorialComplete(curContext);
            //tutorial complete
        }
    }

    /**
     * Handles local notification commands through the AlarmManagerUtils singleton, which is
     * re-initialized with curContext on every call. An unmatched command only triggers that Init
     * and then does nothing.
     */
    private void DoPush(String commandString, JSONObject json) {
        //游戏推送
        AlarmManagerUtils.getInstance().Init(curContext);
        try {
            if (SDKStaticConfig.AddRepeatPush.equals(commandString)) {
                JSONObject paramsJson = json.getJSONObject("params");
                int pushID = paramsJson.getInt("notifiId");
                String title = paramsJson.getString("notifiTitle");
                String content = paramsJson.getString("notifiText");
                // hourParam and minuteParam are forwarded as given, with no range check in this
                // method.
                int hour = paramsJson.getInt("hourParam");
                int minute = paramsJson.getInt("minuteParam");
                AlarmManagerUtils.getInstance().AddRepeatPushTimer(pushID, title, content, hour, minute);

            } else if (SDKStaticConfig.AddOncePush.equals(commandString)) {

                JSONObject paramsJson = json.getJSONObject("params");
                int pushID = paramsJson.getInt("notifiId");
                String title = paramsJson.getString("notifiTitle");
                String content = paramsJson.getString("notifiText");
                Long time = paramsJson.getLong("delayTime");
                AlarmManagerUtils.getInstance().AddOncePushTimer(pushID, title, content, time);

            } else if (SDKStaticConfig.RemovePushID.equals(commandString)) {
                // RemovePushID and RemoveNotifiId both read notifiId, but they call different
                // AlarmManagerUtils methods: RemovePushTimer and RemoveNotifiID.
                JSONObject paramsJson = json.getJSONObject("params");
                int pushID = paramsJson.getInt("notifiId");
                AlarmManagerUtils.getInstance().RemovePushTimer(pushID);

            } else if (SDKStaticConfig.RemoveAllNotification.equals(commandString)) {
                //清理所有推送
                AlarmManagerUtils.getInstance().RemoveAllNotifiID();

            } else if (SDKStaticConfig.RemoveNotifiId.equals(commandString)) {
                JSONObject paramsJson = json.getJSONObject("params");
                int pushID = paramsJson.getInt("notifiId");
                AlarmManagerUtils.getInstance().RemoveNotifiID(pushID);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启App
     */
    private void DoRestart() {
        // The background thread starts the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP
        // and then kills the current process. Meanwhile the calling thread finishes the Activity
        // right after starting the thread.
        new Thread() {
            @Override
            public void run() {
                Intent LaunchIntent = curContext.getBaseContext().getPackageManager().
                        getLaunchIntentForPackage(curContext.getBaseContext().getPackageName());
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                curContext.startActivity(LaunchIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        curContext.finish();
    }

    /**
     * System调用Unity接口
     */
    private void SystemCallUnity(String cmd, JSONObject content) {
        try {
            // Wraps the result as {"cmd":cmd,"content":content}. For example, an empty price query
            // becomes {"cmd":"NativeCommand.PayQueryGoods","content":{"status":2}}.
            JSONObject json = new JSONObject();
            json.put("cmd", cmd);
            json.put("content", content);
            // UnitySendMessage delivers the string to the method SystemCallUnity on the GameObject
            // named SystemAndUnity, so the scene needs an object with exactly that name.
            UnityPlayer.UnitySendMessage("SystemAndUnity", "SystemCallUnity", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开用户中心
     */
    private void PlayerCenter() {

        // All three callbacks are empty, so no outcome of the user center is reported to Unity.
        NutsGameSDK.showUserCenter(curContext, new NutsSDKCallback() {
            @Override
            public void onSuccess(Bundle data) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * 查询
     */
    private void QueryGoods(String goodsId, String goodsType) {
        Log.i("QueryGoods", "转换类型: " + goodsType);
        Log.i("QueryGoods", "QueryGoods goodsIds: " + goodsId);
        // The pipe is escaped because a bare "|" in a regex is an empty alternation and would
        // split between every character. With the escape, "gem_1|gem_2" yields two ids, and
        // String.split drops trailing empty pieces, so "a|b|" also yields two.
        String regex = "\\|";
        final String[] strings = goodsId.split(regex);
        ArrayList<String> goodsIds = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++) {
            Log.i("QueryGoods", "QueryGoods: " + strings[i]);
            goodsIds.add(strings[i]);
        }
        NutsGameSDK.querySkuLocalPrice(curContext, goodsIds, goodsType, new NutsGetSkuDetailsCallback() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                try {
                    // A null or empty list is reported as status 2, with no price array.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        Log.i("QueryGoods", "QueryGoods:转换成功");
                        JSONArray jsonArray = new JSONArray();

                        for (SkuDetails sk : skuDetailsList) {
                            // Null entries are skipped, so good_prices can hold fewer items than
                            // the ids requested.
                            if (sk != null) {

                                JSONObject object = new JSONObject();
                                String skuId = sk.getSku(); //商品ID
                                String localPrice = sk.getPrice();  //商品价格
                                long microPrice = sk.getPriceAmountMicros();  //商品微单位
                                object.put("skuId", skuId);
                                object.put("localPrice", localPrice);
                                object.put("microPrice", microPrice);
                                jsonArray.put(object);
                            }
                        }
                        JSONObject json = new JSONObject();
                        // Status 1 is sent with good_prices, an array of {skuId, localPrice,
                        // microPrice} objects, one per non-null SkuDetails.
                        json.put("status", 1);
                        json.put("good_prices", jsonArray);
                        SystemCallUnity(SDKStaticConfig.QueryGoods, json);
                    } else {
                        JSONObject json = new JSONObject();
                        json.put("status", 2);
                        SystemCallUnity(SDKStaticConfig.QueryGoods, json);
                        Log.i("QueryGoods", "QueryGoods:没有得到任何转换");
                    }
                } catch (JSONException e) {
                    Log.i("QueryGoods", "QueryGoods:捕获异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                // A query failure is only logged, and no message is sent to Unity.
                Log.i("QueryGoods", "QueryGoods:转换失败==>" + msg);
            }
        });
    }

    /**
     * Only "inapp" and "subs" start a purchase; any other pay_type does nothing. Both paths report
     * status 1 for success, 2 for cancel and 3 for failure, and Pay_type echoes the path taken.
     */
    private void OnPay(String serverId, String goodid, String order, String googlePayType) {
        Log.d("TAG", "GooglePayType---: " + googlePayType);
        if (googlePayType.equals("inapp")) {
            NutsGameSDK.startNutsPay(curContext, serverId, goodid, "PAY_GOOGLE", order, new NutsPayCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    try {
                        // A one-time purchase success is forwarded only when data is present and
                        // NutsConstant.isGooglePay is true; otherwise nothing reaches Unity.
                        if (data != null && NutsConstant.isGooglePay) {

                            String nutsvalue = data.getString("PAY_NUTSVALUE");
                            String currency = data.getString("PAY_CURRENCY");
                            String transactionId = data.getString("PAY_TRANSACTIONID");
                            Log.d("TAG", "GooglePay---onSuccess: " + data.toString());
                            JSONObject json = new JSONObject();
                            json.put("status", 1);
                            json.put("Pay_NutsValue", nutsvalue);
                            json.put("Pay_Currency", currency);
                            json.put("Pay_transactionId", transactionId);
                            json.put("Pay_type", "inapp");
                            SystemCallUnity(SDKStaticConfig.PayRequest, json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("TAG", "GooglePay---onCancel: ");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 2);
                        json.put("Pay_type", "inapp");
                        SystemCallUnity(SDKStaticConfig.PayRequest, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(String msg) {
                    Log.d("TAG", "GooglePay---onFail: " + msg);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 3);
                        json.put("Pay_type", "inapp");
                        SystemCallUnity(SDKStaticConfig.PayRequest, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        } else if (googlePayType.equals("subs")) {
            NutsGameSDK.startSubscription(curContext, serverId, goodid, order, new NutsPayCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    try {
                        // Unlike the inapp path, a subscription success needs only non-null data
                        // to be forwarded.
                        if (data != null) {
                            String nutsvalue = data.getString("PAY_NUTSVALUE");
                            String currency = data.getString("PAY_CURRENCY");
                            String transactionId = data.getString("PAY_TRANSACTIONID");
                            Log.d("TAG", "订阅成功：" + data.toString());
                            JSONObject json = new JSONObject();
                            json.put("status", 1);
                            json.put("Pay_NutsValue", nutsvalue);
                            json.put("Pay_Currency", currency);
                            json.put("Pay_transactionId", transactionId);
                            json.put("Pay_type", "subs");
                            SystemCallUnity(SDKStaticConfig.PayRequest, json);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onCancel() {
                    Log.d("TAG", "取消订阅---onCancel ");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 2);
                        json.put("Pay_type", "subs");
                        SystemCallUnity(SDKStaticConfig.PayRequest, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    Log.d("TAG", "订阅---onFail: " + msg);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", 3);
                        json.put("Pay_type", "subs");
                        SystemCallUnity(SDKStaticConfig.PayRequest, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * SDKInit reports only a successful initialization, as an empty content object under
     * ChannelInit. A failed initialization sends nothing to Unity.
     */
    private void SDKInit(String language) {

        // The callback is registered before SDKInitialize is called, so it is already in place
        // when initialization completes.
        NutsGameSDK.setNutsInitCallback(new NutsInitCallbak() {
            @Override
            public void initComplete(boolean successful) {
                if (successful) {
                    JSONObject json = new JSONObject();
                    SystemCallUnity(SDKStaticConfig.ChannelInit, json);
                }
            }
        });

        // The appid, appkey and AFKEy values come from SDKStaticConfig, and the language comes
        // from the Unity command.
        NutsGameSDK.SDKInitialize(curContext, SDKStaticConfig.appid, SDKStaticConfig.appkey, SDKStaticConfig.AFKEy, language);

    }

    private void SDKPay() {

    }

    private void SDKLogin() {

        // Login status codes are 1 for success (with tick), 3 for cancel and 2 for failure. Note
        // that 2 and 3 are swapped compared with the payment codes.
        NutsGameSDK.startNutsLogin(this.curContext, new NutsSDKCallback() {
            @Override
            public void onSuccess(Bundle data) {
                try {
                    // If the Bundle lacks this key, getString returns null, and org.json's put
                    // with a null value leaves tick out of the reply.
                    String ticket = data.getString("NUTS_USER_TICKET");
                    JSONObject json = new JSONObject();
                    json.put("status", 1);
                    json.put("tick", ticket);
                    SystemCallUnity(SDKStaticConfig.ChannelLogin, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {

                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 3);
                    SystemCallUnity(SDKStaticConfig.ChannelLogin, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {

                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 2);
                    SystemCallUnity(SDKStaticConfig.ChannelLogin, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void SDKLoginOut() {
        // An account switch replies under ChannelLogin with the same codes as SDKLogin, so Unity
        // receives it in the same form as a login reply.
        NutsGameSDK.switchAccount(this.curContext, new NutsSDKCallback() {
            @Override
            public void onSuccess(Bundle data) {
                try {
                    String ticket = data.getString("NUTS_USER_TICKET");
                    JSONObject json = new JSONObject();
                    json.put("status", 1);
                    json.put("tick", ticket);
                    SystemCallUnity(SDKStaticConfig.ChannelLogin, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 3);
                    SystemCallUnity(SDKStaticConfig.ChannelLogin, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 2);
                    SystemCallUnity(SDKStaticConfig.ChannelLogin, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}

package com.dalvovex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.oaid.OaidHelper;

import com.velvolor.GdtUtil;
import com.kuaishou.KuaiShouUtil;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.ralvotix.TouTiaoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *引力引擎对接
 */
public class MyGravityEngineUtil {
    /**
     * All state is static, so the config, the SDK instance, the token and the client id are shared
     * process-wide.
     */
    private static Properties prop = null;
    private static MyGravityEngineUtil instance = null;
    private static GravityEngineSDK gravityEngineSDKInstance = null;
    private static Context context = null;
    private MyGravityEngineUtil.GravityEngineInitCallback gravityEngineInitCallback;
    private boolean initRetried = false;//初始化失败后是否已再次请求
    private static String dalvovex_access_token = "";
    private static String clientId = "";
    private static final String YINLITAG = "GravityEngineSDKLOG";
    private static  String debug="0";//是否为debug模式 0 不是  1 是

    /**
     * The constructor stores the context in a static field and reloads the config into static
     * fields. Each construction replaces the shared state used by every instance.
     */
    public MyGravityEngineUtil(Context context) {
        this.context = context;
        prop = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);//获取配置文件数据
        dalvovex_access_token = prop.getProperty("dalvovex_access_token");//读取引力的token
    }

    /**
     * The instance is created once under the class lock. On later calls the context argument is
     * ignored, and the first context stays in use.
     */
    public static synchronized MyGravityEngineUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MyGravityEngineUtil(context);
        }
        return instance;
    }
    //**********************************sdk初始化相关方法**********************************//
    // 开启sdk方法
    public void startGravityEngineSDK(Context context, MyGravityEngineUtil.GravityEngineInitCallback gravityEngineInitCallback) {
        this.gravityEngineInitCallback = gravityEngineInitCallback;
        initRetried = false;
        BaseZHwanCore.sendLog("进来引力启动sdk");
        // This is the feature switch. The SDK is configured and started only when config
        // "isOpenYL", once trimmed, equals "1". With any other value gravityEngineSDKInstance
        // stays null, so every reporting method repeats this check before using the instance.
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            //开启引力
            GEConfig config =GEConfig.getInstance(context,dalvovex_access_token);
            config.enableAndroidId(true);// 开启析取安卓id功能
            config.enableOAID(true);// 开启oaid析取功能
            config.enableIMEI(true);// 开启析取IMEI
            config.enableMAC(true);// 开启析取wifimac
            // setupAndStart must run before enableAutoTrack and init, because both of them use the
            // instance it returns.
            gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);//初始化引力实例
            //设置自动采集
            List<GravityEngineSDK.AutoTrackEventType> autoTrace = new ArrayList<>();
            autoTrace.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
            autoTrace.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
            autoTrace.add(GravityEngineSDK.AutoTrackEventType.APP_START);
            autoTrace.add(GravityEngineSDK.AutoTrackEventType.APP_END);
            autoTrace.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);
            autoTrace.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
            gravityEngineSDKInstance.enableAutoTrack(autoTrace);

            // init is reached only after setup, so the instance is non-null here. The channel
            // passed into initialize is resolved at this moment from getChanelId.
            init(context);
        }
    }

    // 引力sdk初始化
    public void init(Context context) {
        BaseZHwanCore.sendLog("进来引力初始化sdk");

        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            //初始化引力sdk
            gravityEngineSDKInstance.initialize(dalvovex_access_token, "", LoginInfomayi.zhognshangUid, getChanelId(context), new InitializeCallback() {
                @Override
                public void onFailed(String message, JSONObject extra) {
                    System.out.println("引力初始化initialize failed " + message);
                    //再次请求接口，只再请求一次
                    if (!initRetried) {
                        initRetried = true;
                        init(context);
                    }
                    gravityEngineInitCallback.onInitFailed("引力初始化失败");

                }

                @Override
                public void onSuccess(JSONObject data, JSONObject extra) {
                    // The client id is read from the SDK only after initialize succeeds. Before
                    // that, clientId is "".
                    clientId= gravityEngineSDKInstance.getCurrentClientId();//获取引力的cid
                    System.out.println("引力初始化initialize successcid=" + clientId);
                    SharedPreferences clientIddata = context.getSharedPreferences("clientIddata", context.MODE_PRIVATE);//创建引力cid的临时存储文件
                    //判断clientId是否保存
                    String status=clientIddata.getString("status","0");
                    //如果没有保存则去保存
                    if(status.equals("0")){
                        SharedPreferences.Editor edit = clientIddata.edit();
                        if(!clientId.isEmpty()){
                            edit.putString("status","1");//修改状态为已获得
                            edit.putString("clientId",clientId);//将引力clientId持久化的保存到本地
                            // commit writes synchronously before the success callback fires. This
                            // means a reader of "clientIddata" after onInitSuccess sees the saved
                            // value.
                            edit.commit();//提交
                            BaseZHwanCore.sendLog("初始化成功获取引力clientId改变获取状态"+clientId);

                        }
                    }
                    BaseZHwanCore.sendLog("初始化成功获取引力clientId="+clientId);
                    // onInitSuccess fires on every successful initialize, whether or not the id
                    // was newly saved. The listener used is the one set by the latest
                    // startGravityEngineSDK call.
                    gravityEngineInitCallback.onInitSuccess(clientId);
                }
                //isActivityLaunch false:正常启动(含后台唤醒)  true:首次启动
            }, true);
        }
    }


    //**********************************自动接口相关方法**********************************//
    /**
     * 注册事件上报
     */
    public void register(Context context) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            gravityEngineSDKInstance.trackRegisterEvent();//注册事件
        }
    }

    /**
     * 充值事件上报
     *
     * @param money         订单金额(上报时乘以100)
     * @param orderNo       订单号
     * @param productID     商品id
     * @param productName    商品名称
     * @param paymentMethod 支持方式
     */
    public void pay(String money, String orderNo, String productID, String productName, String paymentMethod) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            // The money string must be a whole number because Integer.valueOf throws
            // NumberFormatException on text like "6.5". It is multiplied by 100 before reporting,
            // so "6" is reported as 600 with currency "CNY".
            gravityEngineSDKInstance.trackPayEvent(Integer.valueOf(money) * 100, "CNY", productID, productName, paymentMethod);

        }
    }

    /**
     * 广告展示的接口 自回调
     *
     * @param placement_id  广告位id
     * @param sdk_placement_id  广告id
     * @param adnName    平台Id
     * @param adType     广告类型   视频：video ， 插屏：interstitial
     * @param renderType 广告形式   激励视频：rewardvideo，全屏adRenderType,开屏splash，信息流feed， 公益广告公益广告： pgad，
     *                banner广告 banner，原生化 native，（banner，原生化，全屏，开屏，信息流只有穿山甲拿到ecpm）
     * @param ecpm       获取到的ecpm(人民币分)
     */
    public void showAdVedio(String placement_id, String sdk_placement_id, String adnName, String adType, String renderType, String ecpm) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            // ecpm arrives as text in fen and is parsed to a float. Text that is not a number
            // throws NumberFormatException.
            gravityEngineSDKInstance.trackAdShowEvent(placement_id, sdk_placement_id, adnName, adType, renderType, Float.valueOf(ecpm));

        }
    }


    /**
     * 引力道具接口
     *
     * @param prop_type   道具spu标识Id
     * @param prop_name   道具名称
     * @param prop_id     道具ID
     * @param prop_quality 道具品质
     * @param prop_level   道具等级
     * @param change_type 变化类型
     * @param prop_amount  变化数量
     * @param change_reason 变化原因 0:其他  1:通过消费改变的数量 2：通过系统赠送改变的数量 3：通过系统回收改变的数量  4：通过系统奖励改变的数量
     * @param action_time   操作时间
     * @param prop_sum     道具总类
     * @param server_id     区服id
     * @param server_name   服务器名
     * @param role_id       角色Id
     * @param role_name     角色名
     */
    public void sendPropLog(int prop_type, String prop_name, String prop_id, int prop_quality, int prop_level, String change_type, int prop_amount, int change_reason, String action_time, int prop_sum, String server_id, String server_name, String role_id, String role_name) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                // prop_type is sent as the string "100" whatever int is passed in. Every other
                // field is sent with the value given.
                properties.put("prop_type", "100");// 道具数量变化的 道具类型,固定传入100
                properties.put("prop_name", prop_name);// 道具数量变化的 道具名称
                properties.put("prop_id", prop_id);// 道具ID
                properties.put("prop_quality", prop_quality); //道具品质
                properties.put("prop_level", prop_level);   //道具等级
                properties.put("change_type", change_type);//变化类型
                properties.put("prop_amount", prop_amount);//变化数量
                properties.put("change_reason", change_reason);//变化原因
                properties.put("action_time", action_time);//操作时间
                properties.put("prop_sum", prop_sum);//道具总数
                properties.put("server_id", server_id);//区服id
                properties.put("server_name", server_name);//服务器名
                properties.put("role_id", role_id);// 道具数量变化的 角色id
                properties.put("role_name", role_name);// 道具数量变化的 角色名
                gravityEngineSDKInstance.track("propLog", properties);
                System.out.println("引力道具接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力道具接口上报异常");
                e.printStackTrace();
            }

        }
    }

    /**
     * 引力升级接口
     *
     * @param level_item_id   升级项目Id
     * @param level_item_type 升级项目类型
     * @param level_value     升级值
     * @param user_level      游戏等级
     * @param user_power      战力
     */
    public void sendUpdateLevel(String level_item_id, int level_item_type, int level_value, int user_level, int user_power) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                // Keys and event names carrying a "$" prefix are passed to the SDK exactly as
                // written. The custom propLog event uses unprefixed keys instead.
                properties.put("$level_item_id", level_item_id);
                properties.put("$level_item_type", level_item_type);
                properties.put("$level_value", level_value);
                properties.put("$user_level", user_level);
                properties.put("$user_power", user_power);
                gravityEngineSDKInstance.track("$UpdateLevel", properties);
                System.out.println("引力道具接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力道具接口上报异常");
                e.printStackTrace();
            }

        }
    }

    /**
     * 新手引导完成
     *
     */
    public void sendTutorialFinish() {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            // No event-specific properties are sent, so the event carries only the super
            // properties set earlier.
            gravityEngineSDKInstance.track("$TutorialFinish", properties);
            System.out.println("引力新手引导接口上报完成");


        }
    }


    /**
     * 玩法任务完成
     *
     * @param quest_id    任务id
     * @param quest_name  任务名称
     * @param quest_type  分类 -1  balloon 气球闯关、trampoline 弹簧跳台、ocean_cruise 海洋巡游、bell 铃铛赛车、doodle 涂鸦竞技、largest_tree 最大的树、treasure_collection 宝物收集
     * @param quest_value 玩法类型
     */
    public void sendQuest(String quest_id,String quest_name,String quest_type,int quest_value) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$quest_id", quest_id);
                properties.put("$quest_name", quest_name);
                properties.put("$quest_type", quest_type);
                properties.put("$quest_value", quest_value);
                gravityEngineSDKInstance.track("$Quest", properties);
                System.out.println("引力完成任务接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力完成任务接口上报异常");

                e.printStackTrace();
            }
        }
    }
    /**
     * 商店入口点击
     *
     * @param shop_id    商店id
     */
    public void sendOpenShop(String shop_id) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$shop_id", shop_id);
                gravityEngineSDKInstance.track("$OpenShop", properties);
                System.out.println("引力打开商店接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力打开商店接口上报异常");
                e.printStackTrace();
            }
        }
    }


    /**
     * 玩家角色创建
     *
     * @param role_id    角色id
     * @param role_name    角色名称
     * @param roles_sum    角色总数
     *
     */
    public void sendCreateRole(String role_id,String role_name,int roles_sum) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$role_id", role_id);
                properties.put("$role_name", role_name);
                properties.put("$roles_sum", roles_sum);
                gravityEngineSDKInstance.track("$CreateRole", properties);
                System.out.println("引力创角接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力创角接口上报异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * 玩法关卡完成
     *
     * @param main_section_no    主线关卡序号
     * @param section_id    关卡id
     * @param section_name    关卡名称
     * @param section_sum    关卡总数
     * @param section_type   分类  main_section 主要关卡、side_section 副本、gift_section 气球闯关、gift_section 气球闯关、
     * @param section_value   当前关卡进度
     *
     */
    public void sendCompleteSection(int main_section_no,int section_id,String section_name,int section_sum,String section_type,int section_value) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$main_section_no", main_section_no);
                properties.put("$section_id", section_id);
                properties.put("$section_name", section_name);
                properties.put("$section_sum", section_sum);
                properties.put("$section_type", section_type);
                properties.put("$section_value", section_value);
                gravityEngineSDKInstance.track("$CompleteSection", properties);
                System.out.println("引力完成关卡接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力完成关卡接口上报异常");

                e.printStackTrace();
            }
        }
    }


    /**
     * 登出
     *
     */
    public void sendAppLogout() {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            gravityEngineSDKInstance.track("$AppLogout", properties);
            System.out.println("引力登出接口上报完成");
        }
    }
    /**
     * 登录
     *
     */
    public void sendAppLogin() {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            gravityEngineSDKInstance.track("$AppLogin", properties);
            System.out.println("引力登录接口上报完成");
        }
    }

    /**
     * AdSkip点击跳过广告
     * @param $ad_placement_id    广告位成功
     * @param $ad_source_id    广告id
     * @param $ad_through    平台id
     * @param $ad_type    广告类型 video - 视频 interstitial - 插屏
     * @param $adn_type    广告变现方式  feed - 信息流 banner - banner广告 rsplash - 开屏 fullscreen - 全屏 rewardvideo - 激励广告  pgad-公益广告
     * @param $ecpm    变现价格 分
     */
    public void sendAdSkip(String $ad_placement_id,String $ad_source_id,String $ad_through,String $ad_type,String $adn_type,float $ecpm) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$ad_placement_id", $ad_placement_id);
                properties.put("$ad_source_id", $ad_source_id);
                properties.put("$ad_through", $ad_through);
                properties.put("$ad_type", $ad_type);
                properties.put("$adn_type", $adn_type);
                properties.put("$ecpm", $ecpm);
                // Of all the ad events, only AdSkip also attaches the UID from LoginInfomayi, read
                // at call time.
                properties.put("UID", LoginInfomayi.zhognshangUid);
                gravityEngineSDKInstance.track("$AdSkip", properties);
                System.out.println("引力广告跳过接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力广告跳过接口上报异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * AdShow广告展示
     * @param $ad_placement_id    广告位
     * @param $ad_source_id    广告id
     * @param $ad_through    平台id
     * @param $ad_type    广告类型 video - 视频 interstitial - 插屏
     * @param $adn_type    广告变现方式  feed - 信息流 banner - banner广告 rsplash - 开屏 fullscreen - 全屏 rewardvideo - 激励广告  pgad-公益广告
     * @param $ecpm    变现价格 分
     */
    public void sendAdShow(String $ad_placement_id,String $ad_source_id,String $ad_through,String $ad_type,String $adn_type,float $ecpm) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$ad_placement_id", $ad_placement_id);
                properties.put("$ad_source_id", $ad_source_id);
                properties.put("$ad_through", $ad_through);
                properties.put("$ad_type", $ad_type);
                properties.put("$adn_type", $adn_type);
                properties.put("$ecpm", $ecpm);
                gravityEngineSDKInstance.track("$AdShow", properties);
                System.out.println("引力广告展示接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力广告展示接口上报异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * AdPlayStart广告播放
     * @param $ad_placement_id    广告位
     * @param $ad_source_id    广告id
     * @param $ad_through    平台id
     * @param $ad_type    广告类型 video - 视频 interstitial - 插屏
     * @param $adn_type    广告变现方式  feed - 信息流 banner - banner广告 rsplash - 开屏 fullscreen - 全屏 rewardvideo - 激励广告  pgad-公益广告
     * @param $ecpm    变现价格 分
     */
    public void sendAdPlayStart(String $ad_placement_id,String $ad_source_id,String $ad_through,String $ad_type,String $adn_type,float $ecpm) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$ad_placement_id", $ad_placement_id);
                properties.put("$ad_source_id", $ad_source_id);
                properties.put("$ad_through", $ad_through);
                properties.put("$ad_type", $ad_type);
                properties.put("$adn_type", $adn_type);
                properties.put("$ecpm", $ecpm);
                gravityEngineSDKInstance.track("$AdPlayStart", properties);
                System.out.println("引力广告开始播放接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力广告开始播放接口上报异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * AdLoad广告播放加载
     * @param $ad_placement_id    广告位
     * @param $ad_source_id    广告id
     * @param $ad_through    平台id
     * @param $ad_type    广告类型 video - 视频 interstitial - 插屏
     * @param $adn_type    广告变现方式  feed - 信息流 banner - banner广告 rsplash - 开屏 fullscreen - 全屏 rewardvideo - 激励广告  pgad-公益广告
     */
    public void sendAdLoad(String $ad_placement_id,String $ad_source_id,String $ad_through,String $ad_type,String $adn_type) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$ad_placement_id", $ad_placement_id);
                properties.put("$ad_source_id", $ad_source_id);
                properties.put("$ad_through", $ad_through);
                properties.put("$ad_type", $ad_type);
                properties.put("$adn_type", $adn_type);
                gravityEngineSDKInstance.track("$AdLoad", properties);
                System.out.println("引力广告播放加载接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力广告播放加载接口上报异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * AdPlayEnd广告播放停止
     * @param $ad_placement_id    广告位
     * @param $ad_source_id    广告id
     * @param $ad_through    平台id
     * @param $ad_type    广告类型 video - 视频 interstitial - 插屏
     * @param $adn_type    广告变现方式  feed - 信息流 banner - banner广告 rsplash - 开屏 fullscreen - 全屏 rewardvideo - 激励广告  pgad-公益广告
     * @param $duration    时长 秒
     * @param $ecpm    变现价格 分
     * @param $is_play_over    是否播放完成  true  -   播放完成 false - 手动退出
     */
    public void sendAdPlayEnd(String $ad_placement_id,String $ad_source_id,String $ad_through,String $ad_type,String $adn_type,float $duration,float $ecpm,boolean $is_play_over) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$ad_placement_id", $ad_placement_id);
                properties.put("$ad_source_id", $ad_source_id);
                properties.put("$ad_through", $ad_through);
                properties.put("$ad_type", $ad_type);
                properties.put("$adn_type", $adn_type);
                properties.put("$duration", $duration);
                properties.put("$ecpm", $ecpm);
                properties.put("$is_play_over", $is_play_over);
                gravityEngineSDKInstance.track("$AdPlayEnd", properties);
                System.out.println("引力广告播放结束接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力广告播放结束接口上报异常");
                e.printStackTrace();
            }
        }
    }


    /**
     * AdClick广告点击
     * @param $ad_placement_id    广告位
     * @param $ad_source_id    广告id
     * @param $ad_through    平台id
     * @param $ad_type    广告类型 video - 视频 interstitial - 插屏
     * @param $adn_type    广告变现方式  feed - 信息流 banner - banner广告 rsplash - 开屏 fullscreen - 全屏 rewardvideo - 激励广告  pgad-公益广告
     * @param $ecpm    变现价格 分
     */
    public void sendAdClick(String $ad_placement_id,String $ad_source_id,String $ad_through,String $ad_type,String $adn_type,float $ecpm) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("$ad_placement_id", $ad_placement_id);
                properties.put("$ad_source_id", $ad_source_id);
                properties.put("$ad_through", $ad_through);
                properties.put("$ad_type", $ad_type);
                properties.put("$adn_type", $adn_type);
                properties.put("$ecpm", $ecpm);
                gravityEngineSDKInstance.track("$AdClick", properties);
                System.out.println("引力广告点击接口上报完成");
            } catch (JSONException e) {
                System.out.println("引力广告点击接口上报异常");
                e.printStackTrace();
            }
        }
    }



    //**********************************oaid获取相关方法**********************************//

    /**
     * 设置OAID cer证书字符串
     * @param oaidCertStr oaid cer证书字符串
     */
    public void setOaidCertStr(String oaidCertStr) {
        OaidHelper.setOaidCertStr(oaidCertStr);
    }

    /**
     * 设置OAID
     * @param initializeOaid OAID
     */
    public void setOaid(String initializeOaid) {
        // This uses the static context captured by the constructor, not a parameter. getInstance
        // must therefore have been called before this.
        OaidHelper.setOaid(context, initializeOaid);
    }

    /**
     * 获取OAID
     */
    public void getOaid(Context context){
        // The OAID fetch is started with the context passed in here, not with the stored static
        // one.
        OaidHelper.getOpenAdIdentifier(context);
    }




    //**********************************日志上报相关方法**********************************//
    public void sendGravityEngineLog(String eventName,JSONObject body) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            // body must be non-null, because it is logged before tracking.
            Log.d(YINLITAG, "事件名：---"+eventName+"  ---事件属性：" + body.toString());
            gravityEngineSDKInstance.track(eventName,body);
            System.out.println("引力日志接口上报完成");
        }
    }

    //**********************************特殊用法相关方法**********************************//

    /**
     * 主要用于角色id，和服务器id
     * 设置公共事件属性。公共事件属性是指每个事件对象都具有的属性
     *@param serverName 区服
     *@param roleName 角色名字
     *@param roleId 角色ID
     *@param serverId 服务器id
     */
    public void setSuperProperties(String serverName,String roleName,String roleId,String serverId) {
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject super_properties = new JSONObject();
            try {
                super_properties.put("server_name", serverName);//区服
                super_properties.put("role_name", roleName);//角色名字
                super_properties.put("role_id", roleId);//角色id
                super_properties.put("server_id", serverId);//服务器id
                // Super properties are attached by the SDK to every later event, so call this
                // after role and server are known. A JSONException here is rethrown unchecked,
                // unlike the event methods, which only print it.
                gravityEngineSDKInstance.setSuperProperties(super_properties);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * 设置公共事件属性。公共事件属性是指每个事件对象都具有的属性，此处是uid
     */
    public void setUidSuperProperties(String uid){
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            JSONObject super_properties = new JSONObject();
            try {
                // The UID is set as a super property separately from the server and role fields.
                super_properties.put("UID", uid);
                gravityEngineSDKInstance.setSuperProperties(super_properties);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 获取渠道，依次取头条、广点通、快手分包渠道，都没有时用kpid
     * @return
     */
    public String getChanelId(Context context){
        // A one-element array lets the anonymous listener write the kpid. The fallback below only
        // holds kpid if onSuccess has already run by the time this method returns. Otherwise it is
        // still "".
        final String[] kpid = {""};
        new ZsConfig(context, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle results) {
                kpid[0] = results.getString("kpid");
            }

            @Override
            public void onFailture(String errFlag) {

            }
        });
        String channel="";
        TouTiaoUtil touTiaoUtil = new TouTiaoUtil(context);
        GdtUtil gdtUtil = new GdtUtil(context);
        // The channel is chosen in priority order: Toutiao first, then GDT, then Kuaishou, and
        // kpid last. A Toutiao channel counts only if it is non-empty and is neither the literal
        // text "null" nor "bytedance_hume".
        if(!touTiaoUtil.getChannel(context).isEmpty()&&!touTiaoUtil.getChannel(context).equals("null")&&!touTiaoUtil.getChannel(context).equals("bytedance_hume")){
            channel=touTiaoUtil.getChannel(context);
            System.out.println("有头条分包===channel="+channel);

        }else{
            System.out.println("没有头条分包===channel="+touTiaoUtil.getChannel(context));

            if(gdtUtil.getChannel(context).isEmpty()){
                System.out.println("没有广点通分包===channel="+gdtUtil.getChannel(context));
                if(KuaiShouUtil.getInstance(context).getChannel(context).isEmpty()){
                    System.out.println("没有快手分包===channel="+KuaiShouUtil.getInstance(context).getChannel(context));
                }else{
                    channel=KuaiShouUtil.getInstance(context).getChannel(context);
                    System.out.println("有快手分包===channel="+channel);


                }
            }else {
                channel=gdtUtil.getChannel(context);
                System.out.println("有广点通分包===channel="+channel);
            }
        }

        // A non-empty channel from any of the three ad platforms wins. Only when all three are
        // empty does the kpid fallback apply.
        if (channel != null && !channel.isEmpty() ) {
            return channel;
        } else {
            return kpid[0];
        }

    }

    /**
     * This callback receives the init result. Success delivers the client id, and failure delivers
     * a fixed message.
     */
    public  interface  GravityEngineInitCallback{
        void onInitSuccess(String clientID);
        void onInitFailed(String msg);

    }

    /**
     * 获取引力的cid
     * @return
     */
    public String getGravityEngineClientId(){
        // This returns the cached id only. The value is "" until init succeeds or
        // getGravityEngineClientId2 refreshes it.
        BaseZHwanCore.sendLog("引力"+clientId);
         return clientId;
    }
    /**
     * 从引力sdk重新获取cid
     * @return
     */
    public String getGravityEngineClientId2(){
        // When enabled, this refreshes the cached clientId from the SDK. When disabled, it returns
        // the cached value unchanged, which is "" if init never succeeded.
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            clientId= gravityEngineSDKInstance.getCurrentClientId();//获取引力的cid
            BaseZHwanCore.sendLog("引力2"+clientId);

        }
         return clientId;

    }

    /**
     *   设置用户标识，用于关联多平台游戏账号
     */
    public void setUserId(String uid){
        if (prop.get("isOpenYL").toString().trim().equals("1")) {
            // The uid is sent as a one-element JSON array under "UID", not as a plain string.
            JSONArray userarr=new JSONArray();
            userarr.put(uid);
            //生成json对象
            JSONObject properties = new JSONObject();
            try {
                properties.put("UID", userarr);
                gravityEngineSDKInstance.user_uniqAppend(properties);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

/*
 * Drives the app's request helpers, PostDataHandler, ApiTools and HttpTools, against the server
 * that AppTest provides, and checks both the answers they hand back and the state the server
 * records. Each call gets a callback built by post or api that stores its outcome under a name in
 * the shared answers map. answer then waits for that name to appear, so assertions can read
 * results that arrive on other threads in any order. Successes store the raw data; failures store
 * "failure" or "failure:" plus the data. The last test points xring.server at a closed port so
 * both failure paths run.
 */
package com.wy.xringapp;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.handle.PostDataHandler;
import com.wy.xringapp.model.GetRingResultInfo;
import com.wy.xringapp.model.PushModel;
import com.wy.xringapp.tools.ApiTools;
import com.wy.xringapp.tools.HttpTools;
import com.wy.xringapp.tools.UserManager;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's request code against the backend stand-in: the server setting, the sign, and the calls no screen makes. */
public class RequestsTest extends AppTest {
    private static final String PHONE = "13912345678";
    /**
     * Concurrent because callbacks may fire off the test thread. answer returns as soon as a key
     * holds any value, so a name must be removed before it is reused for a second call.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();

    @Test
    public void requestsReachTheStandInThroughTheSettingAndABadSignIsRefused() {
        // Fetched before any login; the reply is parsed as GetRingResultInfo and its first ring
        // name must match what the server seeds.
        PostDataHandler.getNewHotSong(1, 1, post("new"));
        GetRingResultInfo newest = new Gson().fromJson(answer("new"), GetRingResultInfo.class);
        assertEquals("晨光里的风铃", newest.getData().get(0).getRingName());

        phoneLogin(PHONE);
        // The logged-in number is made a member on the server before user info is asked for, so
        // the reply turns UserManager.isVip true and the first broadcast sent must carry the VIP
        // action.
        server.members.add(PHONE);
        ApiTools.getUserInfo(app); // AsyncHttpClient through HttpUtils
        waitFor(() -> UserManager.isVip());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.wyapp.xring.VIP_ACTION", sent.getAction());

        Map<String, String> data = new HashMap<String, String>();
        data.put("timestamp", "" + System.currentTimeMillis());
        data.put("appKey", Comment.appkey);
        // A sign of the right length that does not match the timestamp and app key: submitPostData
        // must return "-1" while the server still logs the POST, so the request was sent and
        // refused on the server side.
        data.put("sign", "0123456789ABCDEF0123456789ABCDEF");
        assertEquals("-1", HttpTools.submitPostData("https://ringapp.example/api/hotSearch", data));
        assertTrue(server.requests.contains("POST /api/hotSearch"));
    }

    @Test
    public void callsWithoutAScreenHandOnTheStandInsAnswers() {
        phoneLogin(PHONE);
        server.videoMembers.add(PHONE);
        // All calls below start before any answer is read, so they may run at once; each result is
        // collected afterwards by its name.
        ApiTools api = ApiTools.getInstance();
        PostDataHandler.getBillBoardInfo(post("billboard"));
        PostDataHandler.getHotSearchInfo(post("hot"));
        PostDataHandler.checkUpdate(1005, post("update"));
        PostDataHandler.getTest(post("test"));
        api.checkVip(app, api("vip"));
        api.doUnicomOrder(app, api("order"));
        api.doUnicomgetUserInfo(app, api("carrierUser"));
        // Two ids in one comma-separated string; the reply still reports a count of 1, and r16
        // must be among the deleted rings.
        api.doDeleteRing(app, "r16,nope", api("deleteRing"));
        api.doDeleteVideo(app, "v11", api("deleteVideo"));
        // addSetNum and uploadLog take no callback, so their effects can only be seen on the
        // server.
        ApiTools.addSetNum(app, 2, "v01");
        ApiTools.BindMobileSetID(app, "set-77", api("bind"));
        ApiTools.uploadLog(app, "视频彩铃", "设置 成功&ok");

        assertTrue(answer("billboard").contains("{\"name\":\"真人搞笑来电\",\"albumId\":\"a02\"}"));
        assertEquals("{\"code\":\"200\",\"data\":[\"风铃\",\"夏夜\",\"真人\",\"接电话\",\"林小澈\",\"彩铃\",\"闹钟\",\"月光\",\"外卖\"]}",
                answer("hot"));
        assertTrue(answer("update").contains("\"name\":\"1.0.8\""));
        assertTrue(answer("test").contains("等你的电话") && !answer("test").contains("晨光里的风铃"));
        assertTrue(answer("vip").contains("\"userPhone\":\"" + PHONE + "\"") && answer("vip").contains("\"vrbtLevel\":\"1\""));
        assertTrue(answer("order").contains("\"code\":\"500\""));
        assertTrue(answer("carrierUser").contains(UserManager.getUserId()));
        assertEquals("{\"code\":\"200\",\"data\":1}", answer("deleteRing"));
        assertEquals("{\"code\":\"200\",\"data\":1}", answer("deleteVideo"));
        assertTrue(server.deletedRings.contains("r16") && server.deletedVideos.contains("v11"));
        // Polled rather than asserted once, since these calls report nothing back; the set-count
        // key joins the video id and the count, here "v01:2".
        waitFor(() -> server.setCounts.containsKey("v01:2") && !server.logs.isEmpty() && server.bindings.containsKey(PHONE));
        assertEquals("set-77", server.bindings.get(PHONE));
        assertEquals("set-77", answer("bind"));
        assertEquals("视频彩铃", server.logs.get(0).get("type"));
        assertEquals("设置 成功&ok", server.logs.get(0).get("logmsg"));
        assertEquals(PHONE, server.logs.get(0).get("userId"));

        // setting a video ring, then unsubscribing, as a video member
        api.doUnicomSetRing(app, "996390000101", api("setRing"));
        assertTrue(answer("setRing").startsWith("{\"code\":\"200\""));
        assertEquals("996390000101", server.videoRings.get(PHONE));
        api.unSubVideoVip(app, api("unsub"));
        assertEquals("{\"code\":\"200\"}", answer("unsub"));
        assertFalse(server.videoMembers.contains(PHONE));

        // a push read is not handed out again
        api.doGetActivePush(app, "1", api("pushes"));
        String pushes = answer("pushes");
        List<PushModel> list = new Gson().fromJson(JsonParser.parseString(pushes).getAsJsonObject().get("data"),
                new TypeToken<List<PushModel>>() { }.getType());
        assertEquals(2, list.size());
        api.doReadActivePush(app, list.get(0), api("read"));
        assertEquals("{\"code\":\"200\"}", answer("read"));
        // Drops the first list so answer waits for the second fetch instead of returning the old
        // reply at once.
        answers.remove("pushes");
        api.doGetActivePush(app, "1", api("pushes"));
        assertTrue(answer("pushes").contains("102") && !answer("pushes").contains("101"));
    }

    @Test
    public void anUnreachableServerReachesTheFailureCallbacks() throws Exception {
        // Binding port 0 picks a free port; closing it at once leaves a port number nothing
        // listens on.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        System.setProperty("xring.server", "http://127.0.0.1:" + closed);
        PostDataHandler.getHotSearchInfo(post("hot"));
        ApiTools.getInstance().doGetActivePush(app, "1", api("pushes"));
        assertEquals("failure", answer("hot"));
        // ApiTools hands null to its failure callback when the connection fails, giving
        // "failure:null"; PostDataHandler's failure takes no data.
        assertEquals("failure:null", answer("pushes"));
    }

    private PostDataHandler.CallBack post(final String name) {
        return new PostDataHandler.CallBack() {
            @Override
            public void result(String data) {
                answers.put(name, data);
            }

            @Override
            public void failure() {
                answers.put(name, "failure");
            }
        };
    }

    private ApiTools.CallBack api(final String name) {
        return new ApiTools.CallBack() {
            @Override
            public void success(String data) {
                answers.put(name, data);
            }

            @Override
            public void failure(String data) {
                answers.put(name, "failure:" + data);
            }
        };
    }

    private String answer(final String name) {
        waitFor(() -> answers.containsKey(name));
        return answers.get(name);
    }
}

/*
 * Drives the DCAPhone singleton for a newly signed-in user and records each listener or callback
 * answer as a string in one shared list, so each test checks both the count and the order of
 * answers. The connect test uses reflection to point the phone at a server address where
 * connecting fails, then back at the real prefix. The cloud test sends a delete and a query that
 * must both end in their failure callbacks.
 */
package quavador.com.deviceassist.dca;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.bean.DeviceBean;

public class DCAPhoneTest extends AppTestCase {

    /**
     * Copy-on-write because the callbacks add entries from the phone's own threads while the test
     * thread polls the list's size and contents.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void failedConnectIsRetriedThreeTimesThenLeftToTheCaller() throws Exception {
        signIn(newUser());
        DCAPhone phone = DCAPhone.getInstance();
        phone.setStateListener(connected -> events.add("connected " + connected));
        privateField(DCAPhone.class, "mServerAddress").set(phone, "tcp://api.device-assist.example:1");
        phone.doIotConnect();
        waitUntil("three retries", () -> events.size() == 3);
        // Waits past the third failure so that any fourth retry would show in the list and break
        // the exact match below.
        Thread.sleep(300);
        assertEquals("[connected false, connected false, connected false]", events.toString());

        // After three failed retries the phone stays usable: the caller alone starts a new
        // attempt, which now reaches the server.
        privateField(DCAPhone.class, "mServerAddress").set(phone, Constants.API_PREFIX);
        phone.doIotConnect();
        waitUntil("connected", () -> events.contains("connected true"));
        assertTrue(phone.getDCAState());
    }

    @Test
    public void cloudErrorIdsReachTheFailureCallbacks() throws Exception {
        signIn(newUser());
        DeviceBean bean = new DeviceBean();
        bean.setDeviceName("never-bound");
        bean.setProductId("278578021");
        DCAPhone.UnbindCallback unbind = new DCAPhone.UnbindCallback() {
            @Override
            public void onSuccess(String message, DeviceBean devBean) {
                events.add(message);
            }

            @Override
            public void onFailure(String msg) {
                events.add(msg);
            }
        };
        DCAPhone.getInstance().deleteDevice(bean, unbind);
        DCAPhone.getInstance().queryDevices(new DCAPhone.QueryCallback() {
            @Override
            public void onSuccess(List<DeviceBean> devList) {
                events.add("devices " + devList.size());
            }

            @Override
            public void onFailure(String msg) {
                events.add(msg);
            }
        });
        // The delete and the query answer asynchronously and in either order, so only the presence
        // of each message is checked.
        waitUntil("both answers", () -> events.size() == 2);
        assertTrue(events.contains("解绑失败"));
        assertTrue(events.contains("您还没有绑定设备，请添加设备"));

        // A name with a slash makes a path that the cloud does not know: its 404 is a failure too
        bean.setDeviceName("living/room");
        DCAPhone.getInstance().deleteDevice(bean, unbind);
        waitUntil("404 answer", () -> events.size() == 3);
        assertEquals("解绑失败", events.get(2));
    }
}

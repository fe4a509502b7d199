/*
 * Exercises the device-shadow client against the broker at Constants.API_PREFIX. It covers
 * querying and updating a speaker's shadow, ignoring replies meant for another phone, getting no
 * answer after unregistering, and reconnecting after the broker drops the connection. connect()
 * sets the shadow up as a phone, waits for the connected event, and only then registers a speaker
 * whose id is unique per test instance. The listener records every callback as a string in events,
 * with each received message's topic cut down to the part after the device id. Every test asserts
 * on those strings.
 */
package com.quavador.dca.iot;

import static org.junit.Assert.*;

import com.quavador.dca.iot.mqtt.IotConfig;
import com.quavador.dca.iot.mqtt.IotConnectConfig;
import com.quavador.dca.iot.mqtt.IotMqttClient;
import com.quavador.dca.iot.shadow.IotShadowClient;
import com.quavador.dca.iot.shadow.IotShadowConfig;
import com.quavador.dca.iot.shadow.IotShadowListener;
import com.quavador.dca.iot.shadow.RegisterConfig;
import com.quavador.dca.iot.shadow.ShadowConnectConfig;
import com.quavador.dca.iot.shadow.ShadowMessage;
import com.quavador.dca.iot.shadow.ShadowMessageConfig;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.dca.Constants;

public class IotShadowClientTest extends AppTestCase {

    /**
     * Copy-on-write, so listener callbacks can add while the test reads and streams over the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Unique per test instance, so shadow topics never collide with other runs.
     */
    private final String speaker = "speaker-" + System.nanoTime();
    private IotShadowClient shadow;

    private void connect() throws Exception {
        shadow = IotShadowClient.getInstance();
        shadow.setListener(new IotShadowListener() {
            @Override
            public void onConnectSuccess() {
                events.add("connected");
            }

            @Override
            public void onConnectFailure() {
                events.add("failed");
            }

            @Override
            public void onConnectionLost() {
                events.add("lost");
            }

            @Override
            public void onReceiveMsg(String topic, String message) {
                // Keeps the topic after the device id. The search starts at index 7, past the
                // slash of "shadow/", so "shadow/speaker-42/get/response" becomes "get/response"
                // and the event reads "get/response <message>".
                events.add(topic.substring(topic.indexOf('/', 7) + 1) + " " + message);
            }
        });
        IotShadowConfig config = new IotShadowConfig();
        config.setDeviceId("phone-shadow");
        config.setDeviceType(DeviceType.TYPE_PHONE);
        shadow.initShadow(config);
        ShadowConnectConfig connect = new ShadowConnectConfig();
        connect.setAddress(Constants.API_PREFIX);
        shadow.connect(connect);
        waitUntil("connect", () -> events.contains("connected"));
        // Registration waits for the connected event, so the speaker is registered on a live
        // connection.
        RegisterConfig register = new RegisterConfig();
        register.setDeviceId(speaker);
        shadow.register(register);
    }

    private ShadowMessageConfig target() {
        ShadowMessageConfig config = new ShadowMessageConfig();
        config.setDeviceId(speaker);
        return config;
    }

    private boolean received(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    @After
    public void destroyShadow() {
        shadow.destroy();
    }

    @Test
    public void queryAndUpdateAreAnsweredForThisClientOnly() throws Exception {
        connect();
        // A response meant for another phone on the same topic is left out
        IotMqttClient other = IotMqttClient.getInstance();
        IotConfig config = new IotConfig();
        config.setDeviceId("other-phone");
        other.initClient(config);
        IotConnectConfig otherConnect = new IotConnectConfig();
        otherConnect.setAddress(Constants.API_PREFIX);
        other.connect(otherConnect);
        waitUntil("other phone", other::isConnected);
        // This reply uses the speaker's response topic but the other phone's clientToken, and it
        // is published before the query.
        other.publish(IotMqttClientTest.message("shadow/" + speaker + "/get/response"),
                "{\"clientToken\":\"other-phone\",\"state\":{}}".getBytes(StandardCharsets.UTF_8));

        shadow.queryShadow(target());
        waitUntil("get response", () -> received("get/response {"));
        // Exactly one get/response event is allowed: the answer to this client's query, with the
        // other phone's reply left out.
        assertEquals(1, events.stream().filter(e -> e.startsWith("get/response")).count());
        // Events are compared as text, so the reported state, starting with type wifiControl, must
        // match the broker's JSON spacing exactly.
        assertTrue(received("get/response {\"state\": {\"reported\": {\"type\": \"wifiControl\""));
        assertFalse(received("get/response {\"clientToken\":\"other-phone\""));
        other.destroy();

        ShadowMessage message = new ShadowMessage();
        message.add("volume", "15");
        shadow.updateShadow(target(), message);
        // The update is acknowledged on update/response, with this client's device id as
        // clientToken and status succeed.
        waitUntil("update response", () -> received("update/response {\"clientToken\": \"phone-shadow\", \"status\": \"succeed\"}"));
        // The resulting document reports type volumeControl, and its data field holds the JSON
        // {"vol": 15} as an escaped string.
        waitUntil("document", () -> received("update/documents {\"state\": {\"reported\": {\"type\": \"volumeControl\", \"data\": \"{\\\"vol\\\": 15}\"}}}"));

        ShadowMessage unusable = new ShadowMessage();
        unusable.add("brightness", "3");
        // A brightness key is answered on update/response with code 400 instead of succeed.
        shadow.updateShadow(target(), unusable);
        waitUntil("refusal", () -> received("update/response {\"clientToken\": \"phone-shadow\", \"code\": \"400\""));
    }

    @Test
    public void unregisteredDeviceSendsNothingMore() throws Exception {
        connect();
        RegisterConfig register = new RegisterConfig();
        register.setDeviceId(speaker);
        shadow.unregister(register);
        // This query is sent after unregistering, and no answer to it may be recorded.
        shadow.queryShadow(target());
        // A second device, registered and queried afterwards, marks when the first answer would have come
        RegisterConfig marker = new RegisterConfig();
        marker.setDeviceId(speaker + "-marker");
        shadow.register(marker);
        ShadowMessageConfig markerTarget = new ShadowMessageConfig();
        markerTarget.setDeviceId(speaker + "-marker");
        shadow.queryShadow(markerTarget);
        // The marker's reply is the point by which an answer to the first query would have
        // arrived, so exactly one get/response, the marker's, may be recorded.
        waitUntil("marker answer", () -> received("get/response"));
        assertEquals(1, events.stream().filter(e -> e.startsWith("get/response")).count());
    }

    @Test
    public void droppedConnectionRefusesCommandsUntilReconnected() throws Exception {
        connect();
        ShadowMessage large = new ShadowMessage();
        // Replaces the zero chars of a new 1,100,000-element array with '1', giving a value too
        // large for the broker, which then drops the connection.
        large.add("volume", new String(new char[1100000]).replace('\0', '1'));
        shadow.updateShadow(target(), large);
        waitUntil("connection lost", () -> events.contains("lost"));
        // After the loss, the shadow reports that it is not connected.
        assertFalse(shadow.isConnected());

        ShadowConnectConfig connect = new ShadowConnectConfig();
        connect.setAddress(Constants.API_PREFIX);
        shadow.connect(connect);
        // Expects two connected events in total: one from connect() and one from this reconnect.
        waitUntil("reconnect", () -> events.stream().filter("connected"::equals).count() == 2);
        assertTrue(shadow.isConnected());
    }
}

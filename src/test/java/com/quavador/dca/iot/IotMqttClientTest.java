/*
 * Exercises the MQTT client against the broker at Constants.API_PREFIX, covering connecting,
 * subscribe and unsubscribe delivery, connect failure, and a connection dropped by the broker.
 * newClient wires a listener that turns every callback into a string in events, and each test
 * waits on those strings before asserting. The client comes from getInstance, is kept in a field,
 * and is destroyed after each test.
 */
package com.quavador.dca.iot;

import static org.junit.Assert.*;

import com.quavador.dca.iot.mqtt.IotClientListener;
import com.quavador.dca.iot.mqtt.IotConfig;
import com.quavador.dca.iot.mqtt.IotConnectConfig;
import com.quavador.dca.iot.mqtt.IotMessage;
import com.quavador.dca.iot.mqtt.IotMqttClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.dca.Constants;

public class IotMqttClientTest extends AppTestCase {

    /**
     * Copy-on-write, so client callbacks can append while the test thread reads the list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    private IotMqttClient client;

    static IotMessage message(String topic) {
        IotMessage message = new IotMessage();
        message.setTopic(topic);
        return message;
    }

    private IotMqttClient newClient(String address) {
        // The listener and initClient are set before connect, so the first callback already
        // reaches events; the field assignment lets destroyClient reach this client.
        client = IotMqttClient.getInstance();
        client.setListener(new IotClientListener() {
            @Override
            public void onConnectSuccess() {
                events.add("connected");
            }

            @Override
            public void onReceiveMsg(IotMessage message, byte[] data, int length) {
                // Decodes the first length bytes as UTF-8 and records "topic payload", the form
                // the assertions search for.
                events.add(message.getTopic() + " " + new String(data, 0, length, StandardCharsets.UTF_8));
            }

            @Override
            public void onConnectFailure() {
                events.add("failed");
            }

            @Override
            public void onConnectionLost() {
                events.add("lost");
            }
        });
        IotConfig config = new IotConfig();
        config.setDeviceId("phone-test");
        client.initClient(config);
        IotConnectConfig connect = new IotConnectConfig();
        connect.setAddress(address);
        connect.setUserName("phone-test");
        connect.setPassword("phone-secret");
        client.connect(connect);
        return client;
    }

    @After
    public void destroyClient() {
        // Runs after every test and relies on newClient having set client.
        client.destroy();
    }

    @Test
    public void publishedMessageIsReceivedOnlyWhileSubscribed() throws Exception {
        newClient(Constants.API_PREFIX);
        waitUntil("connect", () -> events.contains("connected"));
        assertTrue(client.isConnected());
        // The connection password must not appear in any log message that Robolectric captured.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("phone-secret")));
        // A nanoTime suffix makes the topic unique, so messages from other runs on the same broker
        // cannot match.
        String topic = "test/" + System.nanoTime();
        client.subscribe(message(topic));
        client.publish(message(topic), "你好".getBytes(StandardCharsets.UTF_8));
        waitUntil("message", () -> events.contains(topic + " 你好"));

        client.unsubscribe(message(topic));
        client.publish(message(topic), "again".getBytes(StandardCharsets.UTF_8));
        // After the unsubscribe, a second topic serves as an end marker. Once its message arrives,
        // the earlier "again" message has had its chance to arrive, and the test checks that it
        // never did.
        client.subscribe(message(topic + "/end"));
        client.publish(message(topic + "/end"), "end".getBytes(StandardCharsets.UTF_8));
        waitUntil("end marker", () -> events.contains(topic + "/end end"));
        assertFalse(events.contains(topic + " again"));

        client.disconnect();
        waitUntil("disconnect", () -> !client.isConnected());
        // A disconnect requested by the client must not be reported as a lost connection.
        assertFalse(events.contains("lost"));
    }

    @Test
    public void brokerThatDoesNotAnswerFailsTheConnect() throws Exception {
        // Uses port 1 on a host that does not answer, so the connect must end in the failure
        // callback.
        newClient("tcp://api.device-assist.example:1");
        waitUntil("failure", () -> events.contains("failed"));
        assertFalse(client.isConnected());
    }

    @Test
    public void connectionDroppedByTheBrokerIsReported() throws Exception {
        newClient(Constants.API_PREFIX);
        waitUntil("connect", () -> events.contains("connected"));
        // Larger than the broker's max_packet_size (stubs/mosquitto.conf)
        client.publish(message("test/large"), new byte[2000000]);
        // The broker closing the connection must surface through onConnectionLost and leave
        // isConnected false.
        waitUntil("connection lost", () -> events.contains("lost"));
        assertFalse(client.isConnected());

        // Reconnects the same client after the loss, using a config that carries only the address,
        // with no user name or password.
        IotConnectConfig connect = new IotConnectConfig();
        connect.setAddress(Constants.API_PREFIX);
        client.connect(connect);
        waitUntil("reconnect", client::isConnected);
    }
}

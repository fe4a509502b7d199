#!/usr/bin/python3
"""Plain stand-in for the IoT shadow service and the smart speaker, on the local MQTT broker.

It answers shadow requests that libiot's stand-in publishes: shadow/<devId>/get is answered on
.../get/response with the speaker's Wi-Fi state as its reported document; shadow/<devId>/update
carries a command in state.desired, which the speaker applies to its state, answers on
.../update/response ({"status": "succeed"} or {"code", "message"}), and reports on
.../update/documents as {"state": {"reported": {"type": ..., "data": "<JSON text>"}}}. Each
response carries the requester's clientToken. Every speaker starts from stubs/speaker.json; the
states live in the data file named by SPEAKER_STATE, read again for every request.
"""
import json
import os
import sys

import paho.mqtt.client as mqtt

PAGE_SIZE = 5
STATE_FILE = os.environ.get("SPEAKER_STATE", "speaker-state.json")
DEFAULT_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "speaker.json")


class Unusable(Exception):
    pass


def load():
    if not os.path.exists(STATE_FILE):
        return {}
    with open(STATE_FILE, encoding="utf-8") as f:
        return json.load(f)


def save(states):
    with open(STATE_FILE + ".tmp", "w", encoding="utf-8") as f:
        json.dump(states, f, ensure_ascii=False, indent=1)
    os.replace(STATE_FILE + ".tmp", STATE_FILE)


def speaker(states, dev_id):
    if dev_id not in states:
        with open(DEFAULT_FILE, encoding="utf-8") as f:
            states[dev_id] = json.load(f)
    return states[dev_id]


def track(s, bean):
    for i, music in enumerate(s["music"]):
        if music["linkUrl"] == (bean or {}).get("linkUrl"):
            return i
    raise Unusable("unknown track")


def tts(s):
    current = next(v for v in s["voices"] if v["voiceId"] == s["voice"])
    return {"total": s["voices"], "current": current}


def apply(s, command):
    """Applies one command to the speaker's state; returns the reports (type, data) it makes."""
    kind = command.get("type")
    if kind is None:
        if "volume" not in command:
            raise Unusable("unknown command")
        command = {"type": "volumeControl", "data": json.dumps({"set": command["volume"]})}
        kind = "volumeControl"
    try:
        data = json.loads(command.get("data") or "{}")
    except ValueError:
        raise Unusable("data is not JSON")
    if kind == "ttsControl":
        if "set" in data:
            voice = data["set"].get("voiceId")
            if voice not in [v["voiceId"] for v in s["voices"]]:
                raise Unusable("unknown voice")
            s["voice"] = voice
            return [(kind, dict(tts=tts(s), set={"result": "success"}))]
        return [(kind, {"tts": tts(s)})]
    if kind == "volumeControl":
        value = str(data.get("set"))
        if value in ("+", "-"):
            s["volume"] += 10 if value == "+" else -10
        elif value.isdigit():
            s["volume"] = int(value)
        else:
            raise Unusable("unknown volume")
        s["volume"] = max(0, min(100, s["volume"]))
        return [(kind, {"vol": s["volume"]})]
    if kind == "playControl":
        if data.get("get"):
            pages = [s["music"][i:i + PAGE_SIZE] for i in range(0, len(s["music"]), PAGE_SIZE)]
            return [(kind, {"update": {"result": "success", "page": n + 1, "total": page,
                                       "current": s["music"][s["current"]]}})
                    for n, page in enumerate(pages)]
        if "play" in data:
            s["current"], s["status"] = track(s, data["play"]), "play"
        elif "collect" in data:
            s["favourites"].append(s["music"][track(s, data["collect"])]["linkUrl"])
        elif "uncollect" in data:
            link = s["music"][track(s, data["uncollect"])]["linkUrl"]
            s["favourites"] = [f for f in s["favourites"] if f != link]
        elif "set" in data:
            change = data["set"]
            if change.get("status") in ("pause", "resume"):
                s["status"] = "pause" if change["status"] == "pause" else "play"
            elif change.get("change") in ("prev", "next"):
                s["current"] = (s["current"] + (1 if change["change"] == "next" else -1)) % len(s["music"])
            elif change.get("mode") in ("sequence", "random", "single", "loop"):
                s["mode"] = change["mode"]
            else:
                raise Unusable("unknown play command")
        else:
            raise Unusable("unknown play command")
        return [(kind, {"update": {"result": "success", "current": s["music"][s["current"]]}})]
    if kind == "wifiControl":
        return [(kind, {"status": s["wifi"]})]
    raise Unusable("unknown type")


def document(kind, data):
    return {"state": {"reported": {"type": kind, "data": json.dumps(data, ensure_ascii=False)}}}


def on_message(client, userdata, msg):
    _, dev_id, action = msg.topic.split("/")
    try:
        request = json.loads(msg.payload.decode())
    except ValueError:
        return
    token = request.get("clientToken")
    base = "shadow/%s/" % dev_id
    states = load()
    s = speaker(states, dev_id)
    if action == "get":
        reply = document("wifiControl", {"status": s["wifi"]})
        reply["clientToken"] = token
        client.publish(base + "get/response", json.dumps(reply, ensure_ascii=False), qos=1)
        return
    try:
        reports = apply(s, (request.get("state") or {}).get("desired") or {})
    except Unusable as e:
        answer = {"clientToken": token, "code": "400", "message": str(e)}
        client.publish(base + "update/response", json.dumps(answer), qos=1)
        return
    save(states)
    client.publish(base + "update/response", json.dumps({"clientToken": token, "status": "succeed"}), qos=1)
    for kind, data in reports:
        client.publish(base + "update/documents", json.dumps(document(kind, data), ensure_ascii=False), qos=1)


def main():
    client = mqtt.Client("shadow-service-%d" % os.getpid())
    client.on_message = on_message
    client.on_connect = lambda c, u, f, rc: c.subscribe([("shadow/+/get", 1), ("shadow/+/update", 1)])
    client.on_subscribe = lambda c, u, mid, qos: print("speaker: ready", file=sys.stderr, flush=True)
    client.connect(os.environ.get("IOT_MQTT_HOST", "localhost"), int(os.environ.get("IOT_MQTT_PORT", 1883)))
    client.loop_forever()


if __name__ == "__main__":
    main()

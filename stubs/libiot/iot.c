/*
 * Stand-in for the native library libiot (JNI for com.quavador.dca.iot.IotClient), which can't
 * be had here. It keeps only the natives that the Java side calls, over Debian's libmosquitto and
 * cJSON. The broker is the host and port of the connect "address"; the settings IOT_MQTT_HOST
 * (in place of the host) and IOT_MQTT_PORT (when the address names no port) point it elsewhere.
 * Shadow topics are shadow/<devId>/get and shadow/<devId>/update for requests, answered on
 * shadow/<devId>/get/response, shadow/<devId>/update/response and shadow/<devId>/update/documents
 * by the shadow service stand-in (stubs/speaker.py).
 */
#include <jni.h>
#include <mosquitto.h>
#include <cjson/cJSON.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define EVENT_MQTT_DATA 101
#define EVENT_MQTT_LOST 102
#define EVENT_SHADOW_DATA 301
#define EVENT_SHADOW_LOST 304
#define WAIT_SECONDS 5

typedef struct {
    struct mosquitto *mosq;
    jobject callback;
    char dev_id[128];
    int shadow;
    int connected;
    int connack;   /* -1 while waiting */
    int acked_mid; /* last SUBACK / UNSUBACK */
    pthread_mutex_t lock;
    pthread_cond_t cond;
} client_t;

static JavaVM *jvm;
static int client_count;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    mosquitto_lib_init();
    return JNI_VERSION_1_6;
}

/* Hands an event to IotClientCallback.callback(event, json, data, length), from any thread. */
static void emit(client_t *c, int event, const char *json, const void *data, int length) {
    JNIEnv *env;
    int attached = 0;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK) return;
        attached = 1;
    }
    jclass cls = (*env)->GetObjectClass(env, c->callback);
    jmethodID method = (*env)->GetMethodID(env, cls, "callback", "(ILjava/lang/String;[BI)I");
    jstring msg = (*env)->NewStringUTF(env, json);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) data);
    (*env)->CallIntMethod(env, c->callback, method, event, msg, bytes, length);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, cls);
    if (attached) (*jvm)->DetachCurrentThread(jvm);
}

static void signal_client(client_t *c) {
    pthread_mutex_lock(&c->lock);
    pthread_cond_broadcast(&c->cond);
    pthread_mutex_unlock(&c->lock);
}

static void on_connect(struct mosquitto *mosq, void *obj, int rc) {
    client_t *c = obj;
    c->connected = rc == 0;
    c->connack = rc;
    signal_client(c);
}

static void on_disconnect(struct mosquitto *mosq, void *obj, int rc) {
    client_t *c = obj;
    int was_connected = c->connected;
    c->connected = 0;
    if (rc != 0) {
        /* No silent reconnect: the Java side connects again when it chooses to. */
        mosquitto_disconnect(mosq);
        if (was_connected) emit(c, c->shadow ? EVENT_SHADOW_LOST : EVENT_MQTT_LOST, "{}", "", 0);
    }
}

static void on_ack(client_t *c, int mid) {
    pthread_mutex_lock(&c->lock);
    c->acked_mid = mid;
    pthread_cond_broadcast(&c->cond);
    pthread_mutex_unlock(&c->lock);
}

static void on_subscribe(struct mosquitto *mosq, void *obj, int mid, int qos_count, const int *granted) {
    on_ack(obj, mid);
}

static void on_unsubscribe(struct mosquitto *mosq, void *obj, int mid) {
    on_ack(obj, mid);
}

static void on_message(struct mosquitto *mosq, void *obj, const struct mosquitto_message *m) {
    client_t *c = obj;
    cJSON *info = cJSON_CreateObject();
    cJSON_AddStringToObject(info, "topic", m->topic);
    cJSON_AddNumberToObject(info, "qos", m->qos);
    char *json = cJSON_PrintUnformatted(info);
    emit(c, c->shadow ? EVENT_SHADOW_DATA : EVENT_MQTT_DATA, json, m->payload, m->payloadlen);
    free(json);
    cJSON_Delete(info);
}

static char *jstr(JNIEnv *env, jstring s) {
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* Parses a Java string of JSON; NULL when it is not JSON. */
static cJSON *jjson(JNIEnv *env, jstring s) {
    char *text = jstr(env, s);
    cJSON *json = cJSON_Parse(text);
    free(text);
    return json;
}

static const char *json_str(cJSON *json, const char *key, const char *def) {
    cJSON *item = cJSON_GetObjectItemCaseSensitive(json, key);
    return cJSON_IsString(item) ? item->valuestring : def;
}

static int json_int(cJSON *json, const char *key, int def) {
    cJSON *item = cJSON_GetObjectItemCaseSensitive(json, key);
    return cJSON_IsNumber(item) ? item->valueint : def;
}

/* Waits for the condition under the lock; returns 0 when it held before the timeout. */
static int wait_for(client_t *c, int (*done)(client_t *, int), int arg) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += WAIT_SECONDS;
    int ok, rc = 0;
    pthread_mutex_lock(&c->lock);
    while (!(ok = done(c, arg)) && rc == 0) rc = pthread_cond_timedwait(&c->cond, &c->lock, &until);
    pthread_mutex_unlock(&c->lock);
    return ok ? 0 : -1;
}

static int connack_arrived(client_t *c, int unused) { return c->connack >= 0; }

static int mid_acked(client_t *c, int mid) { return c->acked_mid == mid; }

static jlong client_new(JNIEnv *env, jstring cfg, jobject callback, int shadow) {
    cJSON *json = jjson(env, cfg);
    client_t *c = calloc(1, sizeof(client_t));
    snprintf(c->dev_id, sizeof(c->dev_id), "%s", json_str(json, "devId", ""));
    cJSON_Delete(json);
    c->shadow = shadow;
    c->acked_mid = -1;
    pthread_mutex_init(&c->lock, NULL);
    pthread_cond_init(&c->cond, NULL);
    char id[200];
    snprintf(id, sizeof(id), "%s-%s-%d-%d", shadow ? "shadow" : "mqtt", c->dev_id, (int) getpid(),
             __sync_add_and_fetch(&client_count, 1));
    c->mosq = mosquitto_new(id, true, c);
    if (c->mosq == NULL) {
        free(c);
        return 0;
    }
    c->callback = (*env)->NewGlobalRef(env, callback);
    mosquitto_connect_callback_set(c->mosq, on_connect);
    mosquitto_disconnect_callback_set(c->mosq, on_disconnect);
    mosquitto_subscribe_callback_set(c->mosq, on_subscribe);
    mosquitto_unsubscribe_callback_set(c->mosq, on_unsubscribe);
    mosquitto_message_callback_set(c->mosq, on_message);
    return (jlong) (intptr_t) c;
}

static jint client_connect(JNIEnv *env, jlong handle, jstring cfg) {
    client_t *c = (client_t *) (intptr_t) handle;
    cJSON *json = jjson(env, cfg);
    /* address such as "http://host:port/path": the host and port, unless the settings say */
    char host[256];
    const char *address = json_str(json, "address", "");
    const char *start = strstr(address, "://");
    snprintf(host, sizeof(host), "%s", start ? start + 3 : address);
    host[strcspn(host, "/")] = 0;
    int port = getenv("IOT_MQTT_PORT") ? atoi(getenv("IOT_MQTT_PORT")) : 1883;
    char *colon = strchr(host, ':');
    if (colon) {
        *colon = 0;
        port = atoi(colon + 1);
    }
    if (getenv("IOT_MQTT_HOST")) snprintf(host, sizeof(host), "%s", getenv("IOT_MQTT_HOST"));
    const char *user = json_str(json, "userName", "");
    if (*user) mosquitto_username_pw_set(c->mosq, user, json_str(json, "password", ""));
    int keep_alive = json_int(json, "keepAlive", 60);
    cJSON_Delete(json);

    mosquitto_loop_stop(c->mosq, true);
    c->connack = -1;
    int rc = mosquitto_connect(c->mosq, host, port, keep_alive);
    if (rc != MOSQ_ERR_SUCCESS) return rc;
    mosquitto_loop_start(c->mosq);
    if (wait_for(c, connack_arrived, 0) != 0) {
        mosquitto_disconnect(c->mosq);
        return -1;
    }
    return c->connack;
}

static jint client_subscribe(client_t *c, const char *topic, int qos, int subscribe) {
    int mid;
    int rc = subscribe ? mosquitto_subscribe(c->mosq, &mid, topic, qos)
                       : mosquitto_unsubscribe(c->mosq, &mid, topic);
    if (rc != MOSQ_ERR_SUCCESS) return rc;
    return wait_for(c, mid_acked, mid);
}

static jint client_topic_call(JNIEnv *env, jlong handle, jstring msg, int subscribe) {
    cJSON *json = jjson(env, msg);
    jint rc = client_subscribe((client_t *) (intptr_t) handle, json_str(json, "topic", ""),
                               json_int(json, "qos", 0), subscribe);
    cJSON_Delete(json);
    return rc;
}

static jint client_disconnect(jlong handle) {
    client_t *c = (client_t *) (intptr_t) handle;
    c->connected = 0;
    int rc = mosquitto_disconnect(c->mosq);
    mosquitto_loop_stop(c->mosq, false);
    return rc;
}

static void client_delete(JNIEnv *env, jlong handle) {
    client_t *c = (client_t *) (intptr_t) handle;
    if (c == NULL) return;
    c->connected = 0;
    mosquitto_disconnect(c->mosq);
    mosquitto_loop_stop(c->mosq, false);
    mosquitto_destroy(c->mosq);
    (*env)->DeleteGlobalRef(env, c->callback);
    pthread_mutex_destroy(&c->lock);
    pthread_cond_destroy(&c->cond);
    free(c);
}

#define IOT(name) Java_com_quavador_dca_iot_IotClient_##name

JNIEXPORT jlong JNICALL IOT(iot_1mqtt_1client_1new)(JNIEnv *env, jclass cls, jstring cfg, jobject cb) {
    return client_new(env, cfg, cb, 0);
}

JNIEXPORT jint JNICALL IOT(iot_1mqtt_1client_1connect)(JNIEnv *env, jclass cls, jlong h, jstring cfg) {
    return client_connect(env, h, cfg);
}

JNIEXPORT jint JNICALL IOT(iot_1mqtt_1client_1subscribe)(JNIEnv *env, jclass cls, jlong h, jstring msg) {
    return client_topic_call(env, h, msg, 1);
}

JNIEXPORT jint JNICALL IOT(iot_1mqtt_1client_1unsubscribe)(JNIEnv *env, jclass cls, jlong h, jstring msg) {
    return client_topic_call(env, h, msg, 0);
}

JNIEXPORT jint JNICALL IOT(iot_1mqtt_1client_1publish)(JNIEnv *env, jclass cls, jlong h, jstring msg,
                                                       jbyteArray data, jint length) {
    client_t *c = (client_t *) (intptr_t) h;
    cJSON *json = jjson(env, msg);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int rc = mosquitto_publish(c->mosq, NULL, json_str(json, "topic", ""), length, bytes,
                               json_int(json, "qos", 0), false);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    cJSON_Delete(json);
    return rc;
}

JNIEXPORT jint JNICALL IOT(iot_1mqtt_1client_1disconnect)(JNIEnv *env, jclass cls, jlong h) {
    return client_disconnect(h);
}

JNIEXPORT void JNICALL IOT(iot_1mqtt_1client_1delete)(JNIEnv *env, jclass cls, jlong h) {
    client_delete(env, h);
}

JNIEXPORT jlong JNICALL IOT(iot_1shadow_1new)(JNIEnv *env, jclass cls, jstring cfg, jobject cb) {
    return client_new(env, cfg, cb, 1);
}

JNIEXPORT jint JNICALL IOT(iot_1shadow_1connect)(JNIEnv *env, jclass cls, jlong h, jstring cfg) {
    return client_connect(env, h, cfg);
}

JNIEXPORT jint JNICALL IOT(iot_1shadow_1disconnect)(JNIEnv *env, jclass cls, jlong h) {
    return client_disconnect(h);
}

JNIEXPORT void JNICALL IOT(iot_1shadow_1delete)(JNIEnv *env, jclass cls, jlong h) {
    client_delete(env, h);
}

/* cfg is a RegisterConfig's JSON: its devId's responses and documents are subscribed. */
static jint device_topics(JNIEnv *env, jlong h, jstring cfg, int subscribe) {
    cJSON *json = jjson(env, cfg);
    char topic[300];
    snprintf(topic, sizeof(topic), "shadow/%s/+/+", json_str(json, "devId", ""));
    cJSON_Delete(json);
    return client_subscribe((client_t *) (intptr_t) h, topic, 1, subscribe);
}

JNIEXPORT jint JNICALL IOT(iot_1shadow_1device_1register)(JNIEnv *env, jclass cls, jlong h, jstring cfg) {
    return device_topics(env, h, cfg, 1);
}

JNIEXPORT jint JNICALL IOT(iot_1shadow_1device_1unregister)(JNIEnv *env, jclass cls, jlong h, jstring cfg) {
    return device_topics(env, h, cfg, 0);
}

/* Publishes a request to shadow/<devId>/<action>, with this client's devId as clientToken. */
static jint shadow_request(JNIEnv *env, jlong h, jstring cfg, const char *action, cJSON *desired) {
    client_t *c = (client_t *) (intptr_t) h;
    cJSON *json = jjson(env, cfg);
    char topic[300];
    snprintf(topic, sizeof(topic), "shadow/%s/%s", json_str(json, "devId", ""), action);
    cJSON *request = cJSON_CreateObject();
    cJSON_AddStringToObject(request, "clientToken", c->dev_id);
    if (desired) cJSON_AddItemToObject(cJSON_AddObjectToObject(request, "state"), "desired", desired);
    char *payload = cJSON_PrintUnformatted(request);
    int rc = mosquitto_publish(c->mosq, NULL, topic, strlen(payload), payload, json_int(json, "qos", 0), false);
    free(payload);
    cJSON_Delete(request);
    cJSON_Delete(json);
    return rc;
}

JNIEXPORT jint JNICALL IOT(iot_1shadow_1get_1async)(JNIEnv *env, jclass cls, jlong h, jstring cfg) {
    return shadow_request(env, h, cfg, "get", NULL);
}

JNIEXPORT jint JNICALL IOT(iot_1shadow_1update_1async)(JNIEnv *env, jclass cls, jlong h, jstring cfg, jstring msg) {
    cJSON *desired = jjson(env, msg);
    if (desired == NULL) return -1;
    return shadow_request(env, h, cfg, "update", desired);
}

/*
 * Plugin for the stand-in push broker (Debian's mosquitto, started by stubs/start.sh).
 * The push server the app was written for does not send a client's own publishes back to it
 * ("ignore loop deliver", as some brokers offer for MQTT 3.1.1): the app publishes its acks on the
 * topic it subscribes to. This plugin gives mosquitto that behaviour: a message is not delivered
 * to the client that published it. Every other access is allowed.
 */
#include <stdbool.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* The few declarations used, as mosquitto 2.0's mosquitto.h, mosquitto_broker.h and
 * mosquitto_plugin.h give them (plugin API version 5), so no -dev package is needed. */
struct mosquitto;
struct mosquitto_opt;
typedef struct mosquitto_plugin_id_t mosquitto_plugin_id_t;
typedef int (*MOSQ_FUNC_generic_callback)(int, void *, void *);
#define MOSQ_ERR_SUCCESS 0
#define MOSQ_ERR_ACL_DENIED 12
#define MOSQ_EVT_ACL_CHECK 2
#define MOSQ_ACL_READ 0x01
#define MOSQ_ACL_WRITE 0x02
struct mosquitto_evt_acl_check {
	void *future;
	struct mosquitto *client;
	const char *topic;
	const void *payload;
	void *properties;
	int access;
	uint32_t payloadlen;
	uint8_t qos;
	bool retain;
	void *future2[4];
};
int mosquitto_callback_register(mosquitto_plugin_id_t *identifier, int event,
		MOSQ_FUNC_generic_callback cb_func, const void *event_data, void *userdata);
int mosquitto_callback_unregister(mosquitto_plugin_id_t *identifier, int event,
		MOSQ_FUNC_generic_callback cb_func, const void *event_data);

static mosquitto_plugin_id_t *plugin_id;
/* the publish being routed now: mosquitto checks WRITE for it, then READ for each subscriber */
static const struct mosquitto *last_client;
static char *last_topic;
static void *last_payload;
static uint32_t last_len;

static int on_acl_check(int event, void *event_data, void *userdata)
{
	struct mosquitto_evt_acl_check *ed = event_data;
	(void)event;
	(void)userdata;
	if (ed->access == MOSQ_ACL_WRITE) {
		free(last_topic);
		free(last_payload);
		last_client = ed->client;
		last_topic = strdup(ed->topic ? ed->topic : "");
		last_len = ed->payloadlen;
		last_payload = malloc(last_len ? last_len : 1);
		if (last_len && ed->payload) {
			memcpy(last_payload, ed->payload, last_len);
		}
	} else if (ed->access == MOSQ_ACL_READ && ed->client == last_client && last_topic
			&& ed->topic && strcmp(ed->topic, last_topic) == 0 && ed->payloadlen == last_len
			&& (last_len == 0 || (ed->payload && memcmp(ed->payload, last_payload, last_len) == 0))) {
		return MOSQ_ERR_ACL_DENIED;
	}
	return MOSQ_ERR_SUCCESS;
}

int mosquitto_plugin_version(int supported_version_count, const int *supported_versions)
{
	(void)supported_version_count;
	(void)supported_versions;
	return 5;
}

int mosquitto_plugin_init(mosquitto_plugin_id_t *identifier, void **userdata,
		struct mosquitto_opt *options, int option_count)
{
	(void)userdata;
	(void)options;
	(void)option_count;
	plugin_id = identifier;
	return mosquitto_callback_register(plugin_id, MOSQ_EVT_ACL_CHECK, on_acl_check, NULL, NULL);
}

int mosquitto_plugin_cleanup(void *userdata, struct mosquitto_opt *options, int option_count)
{
	(void)userdata;
	(void)options;
	(void)option_count;
	return mosquitto_callback_unregister(plugin_id, MOSQ_EVT_ACL_CHECK, on_acl_check, NULL);
}

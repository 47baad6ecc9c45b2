/*
 * STAND-IN: the kernel calls of WinKernel for the bridge's stand-in (libizmjnicom64) on Linux: event
 * objects (named ones shared by name while a handle is open) in the handle table, the thread id, and
 * locking HGLOBAL handles. Not the product's native library and not Windows; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdlib.h>
#include <unistd.h>
#include <sys/syscall.h>

typedef struct Event { char *name; int signaled, handles; struct Event *next; } Event;

static pthread_mutex_t ev_mx = PTHREAD_MUTEX_INITIALIZER;
static Event *named;		/* the named events that still have a handle */

static Event *ev_find(const char *name)
{
	for(Event *e = named; e; e = e->next)
		if(!strcmp(e->name, name)) return e;
	return NULL;
}

static Event *ev_of(jlong h)
{
	HandleEntry *e = h > 0 && h <= INT32_MAX ? handle_get((int)h, H_EVENT) : NULL;
	return e ? e->data : NULL;
}

JNIEXPORT jint JNICALL Java_com_obtenex_winkernel_WinKernel_getCurrentThreadId(JNIEnv *env, jclass c)
{
	return (jint)syscall(SYS_gettid);
}

/* The lock count of an HGLOBAL is its entry's refs beyond the first. */
JNIEXPORT jlong JNICALL Java_com_obtenex_winkernel_WinKernel_globalLock(JNIEnv *env, jclass c, jlong h)
{
	HandleEntry *e = h > 0 && h <= INT32_MAX ? handle_get((int)h, H_GLOBAL) : NULL;
	if(!e) return 0;
	__atomic_add_fetch(&e->refs, 1, __ATOMIC_SEQ_CST);
	return (jlong)(uintptr_t)e->data;
}

JNIEXPORT void JNICALL Java_com_obtenex_winkernel_WinKernel_globalUnlock(JNIEnv *env, jclass c, jlong h)
{
	HandleEntry *e = h > 0 && h <= INT32_MAX ? handle_get((int)h, H_GLOBAL) : NULL;
	if(e && e->refs > 1) __atomic_sub_fetch(&e->refs, 1, __ATOMIC_SEQ_CST);
}

static jboolean ev_set(jlong h, int state)
{
	pthread_mutex_lock(&ev_mx);
	Event *e = ev_of(h);
	if(e) e->signaled = state;
	pthread_mutex_unlock(&ev_mx);
	return e != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_winkernel_WinKernel_setEvent(JNIEnv *env, jclass c, jlong h)
{
	return ev_set(h, 1);
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_winkernel_WinKernel_resetEvent(JNIEnv *env, jclass c, jlong h)
{
	return ev_set(h, 0);
}

/* No thread can wait on an event here, so a pulse releases nobody and leaves the event unsignaled. */
JNIEXPORT jboolean JNICALL Java_com_obtenex_winkernel_WinKernel_pulseEvent(JNIEnv *env, jclass c, jlong h)
{
	return ev_set(h, 0);
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_winkernel_WinKernel_closeHandle(JNIEnv *env, jclass c, jlong h)
{
	pthread_mutex_lock(&ev_mx);
	Event *e = ev_of(h);
	if(e)
	{
		handle_free((int)h);
		if(!--e->handles)
		{
			for(Event **p = &named; *p; p = &(*p)->next)
				if(*p == e) { *p = e->next; break; }
			free(e->name);
			free(e);
		}
	}
	pthread_mutex_unlock(&ev_mx);
	return e != NULL;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_winkernel_WinKernel_OpenEvent(JNIEnv *env, jclass c, jint access, jboolean inherit, jstring name)
{
	char *n = utf8_from_jstr(env, name);
	pthread_mutex_lock(&ev_mx);
	Event *e = n ? ev_find(n) : NULL;
	jlong h = 0;
	if(e) { e->handles++; h = handle_new(e, 0, H_EVENT); }
	pthread_mutex_unlock(&ev_mx);
	free(n);
	return h;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_winkernel_WinKernel_createEvent(JNIEnv *env, jclass c, jlong attributes, jboolean initial, jboolean manual, jstring name)
{
	char *n = utf8_from_jstr(env, name);
	pthread_mutex_lock(&ev_mx);
	Event *e = n && *n ? ev_find(n) : NULL;	/* an existing name opens that event, its state unchanged */
	if(!e)
	{
		e = calloc(1, sizeof(Event));
		e->signaled = initial;
		if(n && *n) { e->name = n; n = NULL; e->next = named; named = e; }
	}
	e->handles++;
	jlong h = handle_new(e, 0, H_EVENT);
	pthread_mutex_unlock(&ev_mx);
	free(n);
	return h;
}

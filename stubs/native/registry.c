/*
 * STAND-IN: the Windows registry for the bridge's stand-in (libizmjnicom64) on Linux: one in-memory
 * tree per process under the predefined roots, the reg_* helpers of izm.h and the RegKey natives.
 * Not the product's native library and not a real registry; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <strings.h>

typedef struct Val { char *name; int type; uint8_t *data; size_t size; } Val;	/* name "" = default */
typedef struct Key {
	char *name;
	struct Key *parent;
	struct Key **subs;	/* sorted by name, ignoring case */
	int nsubs;
	Val *vals;		/* in the order they were made */
	int nvals;
	int refs;		/* open handles */
	int deleted;
} Key;

#define NROOTS 7
static Key roots[NROOTS];	/* HKEY_CLASSES_ROOT .. HKEY_DYN_DATA, as HKey numbers them */
static pthread_mutex_t reg_mx = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static int reg_ready;

enum { ERR_NOT_FOUND = 2, ERR_ACCESS = 5, ERR_HANDLE = 6, ERR_PARAM = 87, ERR_NO_MORE = 259, ERR_KEY_DELETED = 1018 };

/* Locks the tree; the first access writes the class registrations (classes.c). */
static void reg_lock(void)
{
	pthread_mutex_lock(&reg_mx);
	if(!reg_ready)
	{
		reg_ready = 1;
		coclass_write_registry();
	}
}

static void reg_unlock(void) { pthread_mutex_unlock(&reg_mx); }

static Key *root_key(int64_t h)
{
	if(h >= (int64_t)(int32_t)0x80000000 && h < (int64_t)(int32_t)0x80000000 + NROOTS)
		return &roots[h - (int64_t)(int32_t)0x80000000];
	return NULL;
}

/* The key behind a root constant or an opened handle; NULL and *err set otherwise. */
static Key *key_of(int64_t h, int *err)
{
	Key *k = root_key(h);
	if(!k && h > 0 && h <= INT32_MAX)
	{
		HandleEntry *e = handle_get((int)h, H_HKEY);
		if(e) k = e->data;
	}
	if(!k) { *err = ERR_HANDLE; return NULL; }
	if(k->deleted) { *err = ERR_KEY_DELETED; return NULL; }
	return k;
}

static Key *sub_find(Key *k, const char *name, size_t n, int *pos)
{
	int lo = 0, hi = k->nsubs;
	while(lo < hi)
	{
		int mid = (lo + hi) / 2;
		int c = strncasecmp(k->subs[mid]->name, name, n);
		if(c == 0 && k->subs[mid]->name[n]) c = 1;
		if(c == 0) { if(pos) *pos = mid; return k->subs[mid]; }
		if(c < 0) lo = mid + 1; else hi = mid;
	}
	if(pos) *pos = lo;
	return NULL;
}

/* Walks a '\\' path below k; creates missing keys when create is set. */
static Key *key_walk(Key *k, const char *path, int create)
{
	while(k && path && *path)
	{
		const char *e = strchr(path, '\\');
		size_t n = e ? (size_t)(e - path) : strlen(path);
		if(n)
		{
			int pos;
			Key *s = sub_find(k, path, n, &pos);
			if(!s && create)
			{
				s = calloc(1, sizeof(Key));
				s->name = strndup(path, n);
				s->parent = k;
				k->subs = realloc(k->subs, (k->nsubs + 1) * sizeof(Key *));
				memmove(k->subs + pos + 1, k->subs + pos, (k->nsubs - pos) * sizeof(Key *));
				k->subs[pos] = s;
				k->nsubs++;
			}
			k = s;
		}
		path = e ? e + 1 : NULL;
	}
	return k;
}

static void key_free(Key *k)
{
	for(int i = 0; i < k->nvals; i++) { free(k->vals[i].name); free(k->vals[i].data); }
	free(k->vals);
	free(k->subs);
	free(k->name);
	free(k);
}

/* Unlinks k (and its subkeys) from the tree; keys with open handles live on as deleted. */
static void key_remove(Key *k, int unlink)
{
	for(int i = 0; i < k->nsubs; i++) { k->subs[i]->parent = NULL; key_remove(k->subs[i], 0); }
	k->nsubs = 0;
	if(unlink && k->parent)
	{
		Key *p = k->parent;
		int i = 0;
		while(p->subs[i] != k) i++;
		memmove(p->subs + i, p->subs + i + 1, (p->nsubs - i - 1) * sizeof(Key *));
		p->nsubs--;
	}
	k->parent = NULL;
	k->deleted = 1;
	if(!k->refs) key_free(k);
}

static Val *val_find(Key *k, const char *name)
{
	if(!name) name = "";
	for(int i = 0; i < k->nvals; i++)
		if(!strcasecmp(k->vals[i].name, name)) return &k->vals[i];
	return NULL;
}

/* Sets a value, taking data (malloc'd). */
static void val_set(Key *k, const char *name, int type, uint8_t *data, size_t size)
{
	Val *v = val_find(k, name);
	if(!v)
	{
		k->vals = realloc(k->vals, (k->nvals + 1) * sizeof(Val));
		v = &k->vals[k->nvals++];
		v->name = strdup(name ? name : "");
	}
	else free(v->data);
	v->type = type;
	v->data = data;
	v->size = size;
}

/* ---- the helpers of izm.h ---- */

int reg_set_str(int64_t root, const char *path, const char *value, const char *data)
{
	int err = 0;
	reg_lock();
	Key *k = key_of(root, &err);
	if(k) val_set(key_walk(k, path, 1), value, REG_SZ, (uint8_t *)strdup(data), strlen(data) + 1);
	reg_unlock();
	return err;
}

int reg_get_str(int64_t root, const char *path, const char *value, char *buf, size_t size)
{
	int err;
	reg_lock();
	Key *k = key_of(root, &err);
	if(k)
	{
		Key *s = key_walk(k, path, 0);
		Val *v = s ? val_find(s, value) : NULL;
		err = ERR_NOT_FOUND;
		if(v && (v->type == REG_SZ || v->type == REG_EXPAND_SZ)) { snprintf(buf, size, "%s", (char *)v->data); err = 0; }
	}
	reg_unlock();
	return err;
}

int reg_key_exists(int64_t root, const char *path)
{
	int err;
	reg_lock();
	Key *k = key_of(root, &err);
	int r = k && key_walk(k, path, 0);
	reg_unlock();
	return r;
}

/* ---- RegKey natives ---- */

static jclass clsWRE;

static void throw_wre(JNIEnv *env, int code, int type)
{
	const char *msg;
	switch(code)
	{
	case ERR_NOT_FOUND: msg = "The system cannot find the file specified."; break;
	case ERR_ACCESS: msg = "Access is denied."; break;
	case ERR_HANDLE: msg = "The handle is invalid."; break;
	case ERR_NO_MORE: msg = "No more data is available."; break;
	case ERR_KEY_DELETED: msg = "Illegal operation attempted on a registry key that has been marked for deletion."; break;
	default: msg = "The parameter is incorrect."; break;
	}
	if((*env)->ExceptionCheck(env)) return;
	if(!clsWRE) clsWRE = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/obtenex/winreg/WinRegException"));
	jmethodID m = (*env)->GetMethodID(env, clsWRE, "<init>", "(Ljava/lang/String;II)V");
	jobject ex = (*env)->NewObject(env, clsWRE, m, (*env)->NewStringUTF(env, msg), (jint)code, (jint)type);
	if(ex) (*env)->Throw(env, ex);
}

/* Locks the tree and finds the key of a handle; on failure unlocks and throws. */
static Key *lock_key(JNIEnv *env, jlong h)
{
	int err;
	reg_lock();
	Key *k = key_of(h, &err);
	if(!k) { reg_unlock(); throw_wre(env, err, 1); }
	return k;
}

static jobject val_to_j(JNIEnv *env, Val *v)
{
	switch(v->type)
	{
	case REG_SZ: case REG_EXPAND_SZ:
		return jstr_from_utf8(env, (char *)v->data);
	case REG_DWORD:
	{
		jclass c = (*env)->FindClass(env, "java/lang/Integer");
		return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"), *(jint *)v->data);
	}
	case REG_QWORD:
	{
		jclass c = (*env)->FindClass(env, "java/lang/Long");
		return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(J)Ljava/lang/Long;"), *(jlong *)v->data);
	}
	case REG_MULTI_SZ:
	{
		int n = 0;
		for(const char *p = (char *)v->data; *p; p += strlen(p) + 1) n++;
		jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
		int i = 0;
		for(const char *p = (char *)v->data; *p; p += strlen(p) + 1)
			(*env)->SetObjectArrayElement(env, a, i++, jstr_from_utf8(env, p));
		return a;
	}
	case REG_NONE:
		if(!v->size) return NULL;
		/* fall through */
	default:
	{
		jbyteArray a = (*env)->NewByteArray(env, (jsize)v->size);
		(*env)->SetByteArrayRegion(env, a, 0, (jsize)v->size, (jbyte *)v->data);
		return a;
	}
	}
}

JNIEXPORT void JNICALL Java_com_obtenex_winreg_RegKey_jniClose(JNIEnv *env, jclass c, jlong h)
{
	reg_lock();
	HandleEntry *e = h > 0 && h <= INT32_MAX ? handle_get((int)h, H_HKEY) : NULL;
	if(!e) { reg_unlock(); throw_wre(env, ERR_HANDLE, 1); return; }
	Key *k = e->data;
	handle_free((int)h);
	if(!--k->refs && k->deleted) key_free(k);
	reg_unlock();
}

JNIEXPORT jlong JNICALL Java_com_obtenex_winreg_RegKey_jniOpen(JNIEnv *env, jclass c, jlong parent, jstring path, jboolean autoCreate, jint rights)
{
	Key *k = lock_key(env, parent);
	if(!k) return 0;
	char *p = utf8_from_jstr(env, path);
	Key *s = key_walk(k, p, autoCreate);
	free(p);
	jlong h = 0;
	if(!s) throw_wre(env, ERR_NOT_FOUND, 1);
	else { s->refs++; h = handle_new(s, 0, H_HKEY); }
	reg_unlock();
	return h;
}

/* The number of subkeys or of values of a key. */
static jint key_count(JNIEnv *env, jlong h, int subs)
{
	Key *k = lock_key(env, h);
	if(!k) return 0;
	int n = subs ? k->nsubs : k->nvals;
	reg_unlock();
	return n;
}

JNIEXPORT jint JNICALL Java_com_obtenex_winreg_RegKey_jniGetValueCount(JNIEnv *env, jclass c, jlong h)
{
	return key_count(env, h, 0);
}

JNIEXPORT jobject JNICALL Java_com_obtenex_winreg_RegKey_jniGetValueS(JNIEnv *env, jclass c, jlong h, jstring name, jintArray type)
{
	Key *k = lock_key(env, h);
	if(!k) return NULL;
	char *n = utf8_from_jstr(env, name);
	Val *v = val_find(k, n);
	free(n);
	jobject r = NULL;
	if(!v) throw_wre(env, ERR_NOT_FOUND, 1);
	else
	{
		r = val_to_j(env, v);
		if(type) (*env)->SetIntArrayRegion(env, type, 0, 1, (jint *)&v->type);
	}
	reg_unlock();
	return r;
}

JNIEXPORT jobject JNICALL Java_com_obtenex_winreg_RegKey_jniGetValueI(JNIEnv *env, jclass c, jlong h, jint id, jobjectArray name, jintArray type)
{
	Key *k = lock_key(env, h);
	if(!k) return NULL;
	jobject r = NULL;
	if(id < 0 || id >= k->nvals) throw_wre(env, ERR_NO_MORE, 1);
	else
	{
		Val *v = &k->vals[id];
		r = val_to_j(env, v);
		if(name) (*env)->SetObjectArrayElement(env, name, 0, jstr_from_utf8(env, v->name));
		if(type) (*env)->SetIntArrayRegion(env, type, 0, 1, (jint *)&v->type);
	}
	reg_unlock();
	return r;
}

static int is_a(JNIEnv *env, jobject o, const char *cls)
{
	return o && (*env)->IsInstanceOf(env, o, (*env)->FindClass(env, cls));
}

JNIEXPORT void JNICALL Java_com_obtenex_winreg_RegKey_jniSetValue(JNIEnv *env, jclass c, jlong h, jstring name, jobject obj, jint type)
{
	uint8_t *data = NULL;
	size_t size = 0;
	int ok = 1;
	switch(type)
	{
	case REG_SZ: case REG_EXPAND_SZ:
		if((ok = is_a(env, obj, "java/lang/String"))) { data = (uint8_t *)utf8_from_jstr(env, obj); size = strlen((char *)data) + 1; }
		break;
	case REG_DWORD: case REG_QWORD:
		if((ok = is_a(env, obj, "java/lang/Number")))
		{
			jlong x = (*env)->CallLongMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "longValue", "()J"));
			size = type == REG_DWORD ? 4 : 8;
			data = malloc(8);
			if(size == 4) *(int32_t *)data = (int32_t)x; else *(int64_t *)data = x;
		}
		break;
	case REG_MULTI_SZ:
		if((ok = is_a(env, obj, "[Ljava/lang/String;")))
		{
			int n = (*env)->GetArrayLength(env, obj);
			data = malloc(1);
			for(int i = 0; i < n; i++)
			{
				char *s = utf8_from_jstr(env, (*env)->GetObjectArrayElement(env, obj, i));
				size_t l = s ? strlen(s) + 1 : 1;
				data = realloc(data, size + l + 1);
				memcpy(data + size, s ? s : "", l);
				size += l;
				free(s);
			}
			data[size++] = 0;
		}
		break;
	default:
		if(!obj && type == REG_NONE) break;
		if((ok = is_a(env, obj, "[B")))
		{
			size = (*env)->GetArrayLength(env, obj);
			data = malloc(size + 1);
			(*env)->GetByteArrayRegion(env, obj, 0, (jsize)size, (jbyte *)data);
		}
	}
	if(!ok) { throw_wre(env, ERR_PARAM, 2); return; }
	Key *k = lock_key(env, h);
	if(!k) { free(data); return; }
	char *n = utf8_from_jstr(env, name);
	val_set(k, n, type, data, size);
	free(n);
	reg_unlock();
}

JNIEXPORT void JNICALL Java_com_obtenex_winreg_RegKey_jniDeleteValue(JNIEnv *env, jclass c, jlong h, jstring name)
{
	Key *k = lock_key(env, h);
	if(!k) return;
	char *n = utf8_from_jstr(env, name);
	Val *v = val_find(k, n);
	free(n);
	if(!v) throw_wre(env, ERR_NOT_FOUND, 1);
	else
	{
		free(v->name);
		free(v->data);
		memmove(v, v + 1, (k->vals + k->nvals - v - 1) * sizeof(Val));
		k->nvals--;
	}
	reg_unlock();
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_winreg_RegKey_jniHasValue(JNIEnv *env, jclass c, jlong h, jstring name)
{
	Key *k = lock_key(env, h);
	if(!k) return JNI_FALSE;
	char *n = utf8_from_jstr(env, name);
	jboolean r = val_find(k, n) != NULL;
	free(n);
	reg_unlock();
	return r;
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_winreg_RegKey_jniHasKey(JNIEnv *env, jclass c, jlong h, jstring path)
{
	Key *k = lock_key(env, h);
	if(!k) return JNI_FALSE;
	char *p = utf8_from_jstr(env, path);
	jboolean r = key_walk(k, p, 0) != NULL;
	free(p);
	reg_unlock();
	return r;
}

JNIEXPORT jint JNICALL Java_com_obtenex_winreg_RegKey_jniGetKeyCount(JNIEnv *env, jclass c, jlong h)
{
	return key_count(env, h, 1);
}

JNIEXPORT jstring JNICALL Java_com_obtenex_winreg_RegKey_jniGetKeyName(JNIEnv *env, jclass c, jlong h, jint id)
{
	Key *k = lock_key(env, h);
	if(!k) return NULL;
	jstring r = NULL;
	if(id < 0 || id >= k->nsubs) throw_wre(env, ERR_NO_MORE, 1);
	else r = jstr_from_utf8(env, k->subs[id]->name);
	reg_unlock();
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_winreg_RegKey_jniDeleteKey(JNIEnv *env, jclass c, jlong h, jstring path)
{
	Key *k = lock_key(env, h);
	if(!k) return;
	char *p = utf8_from_jstr(env, path);
	Key *s = key_walk(k, p, 0);
	free(p);
	if(!s) throw_wre(env, ERR_NOT_FOUND, 1);
	else if(s->nsubs || !s->parent) throw_wre(env, ERR_ACCESS, 1);	/* as RegDeleteKey: no subkeys, no root */
	else key_remove(s, 1);
	reg_unlock();
}

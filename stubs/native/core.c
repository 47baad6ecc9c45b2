/*
 * STAND-IN: the core of the stand-in for the bridge's native half (libizmjnicom64) on Linux:
 * JNI helpers, errors and the thread's error info, memory, BSTRs, handle tables, the COM object
 * model (QueryInterface/AddRef/Release, vtable slot calls, IDispatch), and the Dll natives.
 * Not the product's native library; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <dlfcn.h>
#include <sys/mman.h>
#include <sys/random.h>

JavaVM *izm_jvm;
static jclass clsCJE, clsGuid;
static jmethodID midCJE, midGuidNew, midGuidBytes;

const GUID IID_IUnknown = GUID_J(0, 0, 0);
const GUID IID_IDispatch = GUID_J(0x00020400, 0, 0);
const GUID IID_IConnectionPointContainer = GUID_J(0xB196B284, 0xBAB4, 0x101A);
const GUID IID_IConnectionPoint = GUID_J(0xB196B286, 0xBAB4, 0x101A);
const GUID IID_IEnumConnectionPoints = GUID_J(0xB196B285, 0xBAB4, 0x101A);
const GUID IID_IEnumConnections = GUID_J(0xB196B287, 0xBAB4, 0x101A);
const GUID IID_ISupportErrorInfo = GUID_J(0xDF0B3D60, 0x548F, 0x101B);
const GUID IID_IErrorInfo = GUID_J(0x1CF2B120, 0x547D, 0x101B);
const GUID IID_IClassFactory = GUID_J(0x00000001, 0, 0);
const GUID IID_IClassFactory2 = GUID_J(0xB196B28F, 0xBAB4, 0x101A);
const GUID IID_IPersist = GUID_J(0x0000010C, 0, 0);
const GUID IID_IPersistStream = GUID_J(0x00000109, 0, 0);
const GUID IID_IStream = GUID_J(0x0000000C, 0, 0);
const GUID IID_ISequentialStream = GUID_J(0x0C733A30, 0x2A1C, 0x11CE);
const GUID IID_IFont = GUID_J(0xBEF6E002, 0xA874, 0x101A);
const GUID IID_IPicture = GUID_J(0x7BF80980, 0xBF32, 0x101A);
const GUID IID_IDataObject = GUID_J(0x0000010E, 0, 0);
const GUID IID_IEnumFORMATETC = GUID_J(0x00000103, 0, 0);
const GUID IID_IOleCommandTarget = GUID_J(0xB722BCCB, 0x4E68, 0x101B);
const GUID IID_ITypeLib = GUID_J(0x00020402, 0, 0);
const GUID IID_ITypeLib2 = GUID_J(0x00020411, 0, 0);
const GUID IID_ITypeInfo = GUID_J(0x00020401, 0, 0);
const GUID IID_ITypeInfo2 = GUID_J(0x00020412, 0, 0);
const GUID IID_ICreateTypeLib = GUID_J(0x00020406, 0, 0);
const GUID IID_ICreateTypeLib2 = GUID_J(0x0002040F, 0, 0);
const GUID IID_ICreateTypeInfo = GUID_J(0x00020405, 0, 0);
const GUID IID_ICreateTypeInfo2 = GUID_J(0x0002040E, 0, 0);
const GUID IID_IRecordInfo = GUID_J(0x0000002F, 0, 0);

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	izm_jvm = vm;
	if((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	clsCJE = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/obtenex/comjni/ComJniException"));
	clsGuid = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/obtenex/util/Guid"));
	if(!clsCJE || !clsGuid) return JNI_ERR;
	midCJE = (*env)->GetMethodID(env, clsCJE, "<init>", "(Ljava/lang/String;Ljava/lang/String;II)V");
	midGuidNew = (*env)->GetMethodID(env, clsGuid, "<init>", "([B)V");
	midGuidBytes = (*env)->GetMethodID(env, clsGuid, "getBytes", "()[B");
	return JNI_VERSION_1_6;
}

JNIEnv *izm_env(void)
{
	JNIEnv *env;
	jsize n;
	/* a copy of this library opened with dlopen gets no JNI_OnLoad: it asks for the process's VM */
	jint (*vms)(JavaVM **, jsize, jsize *) = izm_jvm ? NULL : (jint (*)(JavaVM **, jsize, jsize *))dlsym(RTLD_DEFAULT, "JNI_GetCreatedJavaVMs");
	if(vms) vms(&izm_jvm, 1, &n);
	if((*izm_jvm)->GetEnv(izm_jvm, (void **)&env, JNI_VERSION_1_6) == JNI_OK) return env;
	(*izm_jvm)->AttachCurrentThreadAsDaemon(izm_jvm, (void **)&env, NULL);
	return env;
}

/* ---- strings ---- */

size_t wlen(const OLECHAR *s)
{
	size_t n = 0;
	if(s) while(s[n]) n++;
	return n;
}

int wcmp_ci(const OLECHAR *a, const OLECHAR *b)
{
	for(;; a++, b++)
	{
		OLECHAR x = *a, y = *b;
		if(x >= 'a' && x <= 'z') x -= 32;
		if(y >= 'a' && y <= 'z') y -= 32;
		if(x != y) return x < y ? -1 : 1;
		if(!x) return 0;
	}
}

jstring jstr_from_wn(JNIEnv *env, const OLECHAR *s, size_t n)
{
	return s ? (*env)->NewString(env, (const jchar *)s, (jsize)n) : NULL;
}

jstring jstr_from_w(JNIEnv *env, const OLECHAR *s)
{
	return jstr_from_wn(env, s, wlen(s));
}

OLECHAR *w_from_jstr(JNIEnv *env, jstring s)
{
	if(!s) return NULL;
	jsize n = (*env)->GetStringLength(env, s);
	OLECHAR *w = malloc((n + 1) * sizeof(OLECHAR));
	(*env)->GetStringRegion(env, s, 0, n, (jchar *)w);
	w[n] = 0;
	return w;
}

char *utf8_from_w(const OLECHAR *s)
{
	size_t n = wlen(s), k = 0;
	char *o = malloc(n * 3 + 1);
	for(size_t i = 0; i < n; i++)
	{
		uint32_t c = s[i];
		if(c >= 0xD800 && c < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
		if(c < 0x80) o[k++] = (char)c;
		else if(c < 0x800) { o[k++] = 0xC0 | (c >> 6); o[k++] = 0x80 | (c & 63); }
		else if(c < 0x10000) { o[k++] = 0xE0 | (c >> 12); o[k++] = 0x80 | ((c >> 6) & 63); o[k++] = 0x80 | (c & 63); }
		else { o = realloc(o, n * 3 + 2 + k); o[k++] = 0xF0 | (c >> 18); o[k++] = 0x80 | ((c >> 12) & 63); o[k++] = 0x80 | ((c >> 6) & 63); o[k++] = 0x80 | (c & 63); }
	}
	o[k] = 0;
	return o;
}

OLECHAR *w_from_utf8(const char *s)
{
	size_t n = strlen(s), k = 0;
	OLECHAR *w = malloc((n + 1) * sizeof(OLECHAR));
	const unsigned char *p = (const unsigned char *)s;
	while(*p)
	{
		uint32_t c = *p++;
		if(c >= 0xF0 && p[0] && p[1] && p[2]) { c = ((c & 7) << 18) | ((p[0] & 63) << 12) | ((p[1] & 63) << 6) | (p[2] & 63); p += 3; }
		else if(c >= 0xE0 && p[0] && p[1]) { c = ((c & 15) << 12) | ((p[0] & 63) << 6) | (p[1] & 63); p += 2; }
		else if(c >= 0xC0 && p[0]) { c = ((c & 31) << 6) | (p[0] & 63); p++; }
		if(c >= 0x10000) { c -= 0x10000; w[k++] = 0xD800 + (c >> 10); w[k++] = 0xDC00 + (c & 0x3FF); }
		else w[k++] = (OLECHAR)c;
	}
	w[k] = 0;
	return w;
}

/* NewStringUTF reads only modified UTF-8 and would garble characters past U+FFFF. */
jstring jstr_from_utf8(JNIEnv *env, const char *s)
{
	if(!s) return NULL;
	OLECHAR *w = w_from_utf8(s);
	jstring r = jstr_from_w(env, w);
	free(w);
	return r;
}

char *utf8_from_jstr(JNIEnv *env, jstring s)
{
	if(!s) return NULL;
	OLECHAR *w = w_from_jstr(env, s);
	char *u = utf8_from_w(w);
	free(w);
	return u;
}

/* ---- GUIDs ---- */

int guid_from_j(JNIEnv *env, jobject g, GUID *out)
{
	if(!g) { CJE_NULL(env, "Guid"); return 0; }
	jbyteArray b = (*env)->CallObjectMethod(env, g, midGuidBytes);
	if(!b || (*env)->ExceptionCheck(env)) return 0;
	(*env)->GetByteArrayRegion(env, b, 0, 16, (jbyte *)out);
	(*env)->DeleteLocalRef(env, b);
	return 1;
}

jobject guid_to_j(JNIEnv *env, const GUID *g)
{
	jbyteArray b = (*env)->NewByteArray(env, 16);
	(*env)->SetByteArrayRegion(env, b, 0, 16, (const jbyte *)g);
	jobject r = (*env)->NewObject(env, clsGuid, midGuidNew, b);
	(*env)->DeleteLocalRef(env, b);
	return r;
}

int guid_eq(const GUID *a, const GUID *b)
{
	return memcmp(a, b, sizeof(GUID)) == 0;
}

void guid_to_str(const GUID *g, char out[39])
{
	snprintf(out, 39, "{%08X-%04X-%04X-%02X%02X-%02X%02X%02X%02X%02X%02X}", g->d1, g->d2, g->d3,
		g->d4[0], g->d4[1], g->d4[2], g->d4[3], g->d4[4], g->d4[5], g->d4[6], g->d4[7]);
}

int guid_from_str(const char *s, GUID *out)
{
	unsigned int d[11];
	char tail;
	if(*s == '{') s++;
	if(sscanf(s, "%8x-%4x-%4x-%2x%2x-%2x%2x%2x%2x%2x%2x%c", &d[0], &d[1], &d[2], &d[3], &d[4], &d[5],
		&d[6], &d[7], &d[8], &d[9], &d[10], &tail) < 11 || strlen(s) < 36) return 0;
	out->d1 = d[0]; out->d2 = (uint16_t)d[1]; out->d3 = (uint16_t)d[2];
	for(int i = 0; i < 8; i++) out->d4[i] = (uint8_t)d[3 + i];
	return 1;
}

void guid_random(GUID *out)
{
	if(getrandom(out, sizeof(GUID), 0) != sizeof(GUID))
		for(size_t i = 0; i < sizeof(GUID); i++) ((uint8_t *)out)[i] = (uint8_t)rand();
	out->d3 = (out->d3 & 0x0FFF) | 0x4000;		/* version 4 */
	out->d4[0] = (out->d4[0] & 0x3F) | 0x80;
}

/* ---- errors ---- */

static __thread HRESULT last_hr;
static __thread Obj *thread_error;

void set_last_hr(HRESULT hr) { last_hr = hr; }

int throw_cje(JNIEnv *env, const char *msg, const char *source, int code, int type)
{
	if((*env)->ExceptionCheck(env)) return code;
	jstring m = (*env)->NewStringUTF(env, msg ? msg : "");
	jstring s = (*env)->NewStringUTF(env, source ? source : "");
	jobject ex = (*env)->NewObject(env, clsCJE, midCJE, m, s, (jint)code, (jint)type);
	if(ex) (*env)->Throw(env, ex);
	return code;
}

typedef struct ErrorInfo { Obj o; GUID guid; BSTR source, description, helpFile; uint32_t helpContext; } ErrorInfo;

static const char *hr_text(HRESULT hr)
{
	switch(hr)
	{
	case E_NOTIMPL: return "Not implemented";
	case E_NOINTERFACE: return "No such interface supported";
	case E_POINTER: return "Invalid pointer";
	case E_INVALIDARG: return "The parameter is incorrect";
	case E_OUTOFMEMORY: return "Out of memory";
	case DISP_E_MEMBERNOTFOUND: return "Member not found";
	case DISP_E_TYPEMISMATCH: return "Type mismatch";
	case DISP_E_UNKNOWNNAME: return "Unknown name";
	case DISP_E_OVERFLOW: return "Out of present range";
	case DISP_E_BADINDEX: return "Invalid index";
	case DISP_E_BADPARAMCOUNT: return "Invalid number of parameters";
	case DISP_E_BADVARTYPE: return "Bad variable type";
	case REGDB_E_CLASSNOTREG: return "Class not registered";
	case CO_E_CLASSSTRING: return "Invalid class string";
	case CLASS_E_NOTLICENSED: return "Class is not licensed for use";
	case MK_E_UNAVAILABLE: return "Operation unavailable";
	case RPC_E_CHANGED_MODE: return "Cannot change thread mode after it is set";
	case RPC_E_TOO_LATE: return "Security must be initialized before any interfaces are marshalled or unmarshalled";
	case RPC_S_SERVER_UNAVAILABLE: return "The RPC server is unavailable";
	case STG_E_FILENOTFOUND: return "File not found";
	case CTL_E_INVALIDPICTURE: return "Invalid picture";
	default: return "COM call failed";
	}
}

int check_hr(JNIEnv *env, HRESULT hr, const char *source)
{
	set_last_hr(hr);
	if(SUCCEEDED(hr)) return 0;
	char *desc = NULL;
	ErrorInfo *ei = (ErrorInfo *)thread_error;
	if(ei && ei->description) desc = utf8_from_w(ei->description);
	if(!source && ei && ei->source) source = "";
	char buf[512];
	if(ei && ei->source && (!source || !*source))
	{
		char *s = utf8_from_w(ei->source);
		snprintf(buf, sizeof buf, "%s", s);
		free(s);
		source = buf;
	}
	throw_cje(env, desc ? desc : hr_text(hr), source, hr, 1);
	free(desc);
	return 1;
}

static HRESULT errinfo_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	ErrorInfo *e = (ErrorInfo *)o;
	switch(slot)
	{
	case 3: if(n < 1 || !arg_ptr(a[0])) return E_POINTER; *(GUID *)arg_ptr(a[0]) = e->guid; return S_OK;
	case 4: return n < 1 ? E_POINTER : out_bstr(a[0], bstr_alloc(e->source, bstr_len(e->source)));
	case 5: return n < 1 ? E_POINTER : out_bstr(a[0], bstr_alloc(e->description, bstr_len(e->description)));
	case 6: return n < 1 ? E_POINTER : out_bstr(a[0], bstr_alloc(e->helpFile, bstr_len(e->helpFile)));
	case 7: return n < 1 ? E_POINTER : out_int(a[0], e->helpContext);
	}
	return E_NOTIMPL;
}

static void errinfo_destroy(Obj *o)
{
	ErrorInfo *e = (ErrorInfo *)o;
	bstr_free(e->source);
	bstr_free(e->description);
	bstr_free(e->helpFile);
}

static const GUID *const errinfo_iids[] = { &IID_IErrorInfo, NULL };
static const Class ErrorInfoClass = { "ErrorInfo", errinfo_iids, errinfo_call, NULL, NULL, errinfo_destroy, NULL };

HRESULT set_error_info(const GUID *iid, const char *source, const char *description)
{
	ErrorInfo *e = (ErrorInfo *)obj_new(&ErrorInfoClass, sizeof(ErrorInfo));
	if(iid) e->guid = *iid;
	e->source = bstr_from_utf8(source ? source : "");
	e->description = bstr_from_utf8(description ? description : "");
	e->helpFile = bstr_from_utf8("");
	clear_error_info();
	thread_error = &e->o;
	return S_OK;
}

Obj *take_error_info(void)
{
	Obj *o = thread_error;
	thread_error = NULL;
	return o;
}

void clear_error_info(void)
{
	Obj *o = take_error_info();
	if(o) obj_release(o);
}

/* ---- memory ---- */

/* A pool below 2 GiB for what Java carries in an int; blocks of 16-byte units with a size header. */
static pthread_mutex_t low_mx = PTHREAD_MUTEX_INITIALIZER;
static uint8_t *low_base, *low_top, *low_end;
#define LOW_CLASSES 64
static void *low_free_lists[LOW_CLASSES];

static void low_init(void)
{
	size_t size = 256u << 20;
	int flags = MAP_PRIVATE | MAP_ANONYMOUS | MAP_NORESERVE;
#ifdef MAP_32BIT
	flags |= MAP_32BIT;
#endif
	void *p = MAP_FAILED;
	for(uintptr_t hint = 0x10000000; hint < 0x70000000 && p == MAP_FAILED; hint += 0x10000000)
	{
		p = mmap((void *)hint, size, PROT_READ | PROT_WRITE, flags, -1, 0);
		if(p != MAP_FAILED && (uintptr_t)p + size > 0x7FFFFFFF) { munmap(p, size); p = MAP_FAILED; }
	}
	if(p == MAP_FAILED) p = mmap(NULL, size, PROT_READ | PROT_WRITE, flags, -1, 0);
	low_base = low_top = p;
	low_end = low_base + size;
}

void *low_alloc(size_t n)
{
	size_t units = (n + 16 + 15) / 16;
	void *r = NULL;
	pthread_mutex_lock(&low_mx);
	if(!low_base) low_init();
	if(units < LOW_CLASSES && low_free_lists[units])
	{
		r = low_free_lists[units];
		low_free_lists[units] = *(void **)r;
	}
	else if(low_top + units * 16 <= low_end)
	{
		*(size_t *)low_top = units;
		r = low_top + 16;
		low_top += units * 16;
	}
	pthread_mutex_unlock(&low_mx);
	if(!r)
	{
		r = calloc(1, n + 16);	/* pool exhausted: ordinary memory */
		*(size_t *)r = 0;
		return (uint8_t *)r + 16;
	}
	memset(r, 0, units * 16 - 16);
	return r;
}

void low_free(void *p)
{
	if(!p) return;
	size_t units = *(size_t *)((uint8_t *)p - 16);
	if(!units) { free((uint8_t *)p - 16); return; }
	if(units >= LOW_CLASSES) return;	/* large blocks stay with the pool */
	pthread_mutex_lock(&low_mx);
	*(void **)p = low_free_lists[units];
	low_free_lists[units] = p;
	pthread_mutex_unlock(&low_mx);
}

BSTR bstr_alloc(const OLECHAR *s, uint32_t nchars)
{
	uint8_t *b = malloc(4 + (size_t)nchars * 2 + 2);
	*(uint32_t *)b = nchars * 2;
	BSTR r = (BSTR)(b + 4);
	if(s) memcpy(r, s, (size_t)nchars * 2);
	else memset(r, 0, (size_t)nchars * 2);
	r[nchars] = 0;
	return r;
}

BSTR bstr_from_utf8(const char *s)
{
	if(!s) return NULL;
	OLECHAR *w = w_from_utf8(s);
	BSTR b = bstr_alloc(w, (uint32_t)wlen(w));
	free(w);
	return b;
}

BSTR bstr_from_jstr(JNIEnv *env, jstring s)
{
	if(!s) return NULL;
	jsize n = (*env)->GetStringLength(env, s);
	BSTR b = bstr_alloc(NULL, (uint32_t)n);
	(*env)->GetStringRegion(env, s, 0, n, (jchar *)b);
	return b;
}

void bstr_free(BSTR b)
{
	if(b) free((uint8_t *)b - 4);
}

uint32_t bstr_len(BSTR b)
{
	return b ? *(uint32_t *)((uint8_t *)b - 4) / 2 : 0;
}

static pthread_mutex_t handle_mx = PTHREAD_MUTEX_INITIALIZER;
static HandleEntry **handles;	/* entries stay where they are while the table grows */
static int nhandles;

int handle_new(void *data, size_t size, int kind)
{
	pthread_mutex_lock(&handle_mx);
	int h;
	for(h = 1; h < nhandles && handles[h]->kind; h++);
	if(h >= nhandles)
	{
		int n = nhandles ? nhandles * 2 : 64;
		handles = realloc(handles, n * sizeof(HandleEntry *));
		for(int i = nhandles; i < n; i++) handles[i] = calloc(1, sizeof(HandleEntry));
		if(!nhandles) h = 1;
		nhandles = n;
	}
	*handles[h] = (HandleEntry){ data, size, kind, 1 };
	pthread_mutex_unlock(&handle_mx);
	return h << 2;		/* handle values are multiples of 4, as on Windows */
}

HandleEntry *handle_get(int h, int kind)
{
	HandleEntry *e = NULL;
	pthread_mutex_lock(&handle_mx);
	if(h > 0 && (h & 3) == 0 && (h >> 2) < nhandles && handles[h >> 2]->kind && (!kind || handles[h >> 2]->kind == kind))
		e = handles[h >> 2];
	pthread_mutex_unlock(&handle_mx);
	return e;
}

void handle_free(int h)
{
	pthread_mutex_lock(&handle_mx);
	if(h > 0 && (h >> 2) < nhandles) memset(handles[h >> 2], 0, sizeof(HandleEntry));
	pthread_mutex_unlock(&handle_mx);
}

/* ---- objects ---- */

Obj *obj_new(const Class *cls, size_t size)
{
	Obj *o = low_alloc(size);
	o->cls = cls;
	o->refs = 1;
	pthread_mutexattr_t a;
	pthread_mutexattr_init(&a);
	pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&o->lock, &a);
	pthread_mutexattr_destroy(&a);
	return o;
}

int obj_addref(Obj *o)
{
	return __atomic_add_fetch(&o->refs, 1, __ATOMIC_SEQ_CST);
}

#define DESTROYING (1 << 30)

int obj_tryaddref(Obj *o)
{
	int r = __atomic_load_n(&o->refs, __ATOMIC_SEQ_CST);
	while(r > 0 && r < DESTROYING)
		if(__atomic_compare_exchange_n(&o->refs, &r, r + 1, 0, __ATOMIC_SEQ_CST, __ATOMIC_SEQ_CST)) return 1;
	return 0;
}

int obj_release(Obj *o)
{
	int r = __atomic_sub_fetch(&o->refs, 1, __ATOMIC_SEQ_CST);
	if(r == 0)
	{
		o->refs = DESTROYING;	/* guards against re-entry while it is destroyed */
		if(o->cls->destroy) o->cls->destroy(o);
		pthread_mutex_destroy(&o->lock);
		o->cls = NULL;
		low_free(o);
	}
	return r;
}

int obj_supports(Obj *o, const GUID *iid)
{
	if(!iid || guid_eq(iid, &IID_IUnknown) || guid_eq(iid, &IID_ISupportErrorInfo)) return 1;
	for(const GUID *const *p = o->cls->iids; p && *p; p++)
		if(guid_eq(iid, *p)) return 1;
	return 0;
}

HRESULT obj_qi(Obj *o, const GUID *iid, Obj **out)
{
	*out = NULL;
	if(obj_supports(o, iid)) { obj_addref(o); *out = o; return S_OK; }
	if(o->cls->query && (*out = o->cls->query(o, iid))) return S_OK;
	return E_NOINTERFACE;
}

void obj_lock(Obj *o) { pthread_mutex_lock(&o->lock); }
void obj_unlock(Obj *o) { pthread_mutex_unlock(&o->lock); }

HRESULT obj_call(Obj *o, const GUID *iid, int slot, VARIANT **args, int n)
{
	switch(slot)
	{
	case 0:
		if(n < 2 || !arg_ptr(args[0])) return E_POINTER;
		{
			Obj *r;
			HRESULT hr = obj_qi(o, arg_ptr(args[0]), &r);
			out_obj(args[1], r);
			return hr;
		}
	case 1: return obj_addref(o);
	case 2: return obj_release(o);
	}
	if(iid && guid_eq(iid, &IID_ISupportErrorInfo) && slot == 3)
		return n >= 1 && arg_ptr(args[0]) && obj_supports(o, arg_ptr(args[0])) ? S_OK : S_FALSE;
	if(!o->cls->call) return E_NOTIMPL;
	obj_lock(o);
	HRESULT hr = o->cls->call(o, iid, slot, args, n);
	obj_unlock(o);
	return hr;
}

HRESULT obj_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
	const int32_t *named, int nNamed, VARIANT *result)
{
	if(!o->cls->invoke) return DISP_E_MEMBERNOTFOUND;
	obj_lock(o);
	HRESULT hr = o->cls->invoke(o, dispid, flags, rgvarg, n, named, nNamed, result);
	obj_unlock(o);
	return hr;
}

HRESULT obj_dispid(Obj *o, const OLECHAR *name, int32_t *dispid)
{
	for(const Member *m = o->cls->members; m && m->name; m++)
	{
		OLECHAR *w = w_from_utf8(m->name);
		int eq = wcmp_ci(w, name) == 0;
		free(w);
		if(eq) { *dispid = m->dispid; return S_OK; }
	}
	return DISP_E_UNKNOWNNAME;
}

HRESULT obj_fail(Obj *o, const GUID *iid, HRESULT hr, const char *description)
{
	set_error_info(iid, o && o->cls ? o->cls->name : "", description ? description : hr_text(hr));
	return hr;
}

HRESULT disp_arg(VARIANT *rgvarg, int n, int nNamed, int i, VARTYPE vt, VARIANT *out)
{
	var_init(out);
	int k = n - 1 - i;
	if(i < 0 || k < nNamed) return DISP_E_BADPARAMCOUNT;
	return var_change_type(out, var_deref(&rgvarg[k]), vt);
}

HRESULT disp_put_value(VARIANT *rgvarg, int n, int nNamed, VARTYPE vt, VARIANT *out)
{
	var_init(out);
	if(n < 1 || nNamed < 1) return DISP_E_BADPARAMCOUNT;
	return var_change_type(out, var_deref(&rgvarg[0]), vt);
}

/* ---- slot arguments ---- */

void *arg_ptr(VARIANT *a)
{
	if(!a) return NULL;
	return a->byref;
}

int64_t arg_int(VARIANT *a)
{
	if(!a) return 0;
	switch(a->vt)
	{
	case VT_I1: return a->cVal;
	case VT_UI1: return a->bVal;
	case VT_I2: case VT_BOOL: return a->iVal;
	case VT_UI2: return a->uiVal;
	case VT_I4: case VT_INT: case VT_ERROR: case VT_HRESULT: return a->lVal;
	case VT_UI4: case VT_UINT: return a->ulVal;
	case VT_R4: return (int64_t)a->fltVal;
	case VT_R8: case VT_DATE: return (int64_t)a->dblVal;
	default: return a->llVal;
	}
}

HRESULT out_int(VARIANT *a, int64_t v)
{
	if(!a || !(a->vt & VT_BYREF) || !a->byref) return E_POINTER;
	switch(a->vt & VT_TYPEMASK)
	{
	case VT_I1: case VT_UI1: *(int8_t *)a->byref = (int8_t)v; break;
	case VT_I2: case VT_UI2: case VT_BOOL: *(int16_t *)a->byref = (int16_t)v; break;
	case VT_I8: case VT_UI8: case VT_CY: *(int64_t *)a->byref = v; break;
	case VT_R4: *(float *)a->byref = (float)v; break;
	case VT_R8: case VT_DATE: *(double *)a->byref = (double)v; break;
	default: *(int32_t *)a->byref = (int32_t)v; break;
	}
	return S_OK;
}

HRESULT out_bstr(VARIANT *a, BSTR s)
{
	if(!a || !(a->vt & VT_BYREF) || !a->byref) { bstr_free(s); return E_POINTER; }
	*(BSTR *)a->byref = s;
	return S_OK;
}

HRESULT out_obj(VARIANT *a, Obj *o)
{
	if(!a || !(a->vt & VT_BYREF) || !a->byref) { if(o) obj_release(o); return E_POINTER; }
	*(Obj **)a->byref = o;
	return S_OK;
}

HRESULT out_var(VARIANT *a, const VARIANT *v)
{
	if(!a || !a->byref) return E_POINTER;
	VARIANT *d = a->byref;
	var_clear(d);
	return var_copy(d, v);
}

/* ---- Dll ---- */

static int threading_model;
static void *last_library;

JNIEXPORT void JNICALL Java_com_obtenex_comjni_Dll_jniReg(JNIEnv *env, jclass c, jint user, jint pwd)
{
	/* The licence server this stands for is not here: every registration is refused. */
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
		"Licence registration refused: no licence server is available");
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_Dll_jniRunRF(JNIEnv *env, jclass c, jint key)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
		"Royalty-free key refused: no licence server is available");
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_Dll_jniSetTM(JNIEnv *env, jclass c, jint tm)
{
	threading_model = tm;
}

int izm_threading_model(void) { return threading_model; }
void *izm_last_library(void) { return last_library; }

JNIEXPORT void JNICALL Java_com_obtenex_comjni_Dll_jniLoadLibrary(JNIEnv *env, jclass c, jstring path)
{
	char *p = utf8_from_jstr(env, path);
	void *h = p ? dlopen(p, RTLD_NOW) : NULL;
	free(p);
	if(!h) { throw_cje(env, path ? dlerror() : "null path", "Dll.loadLibrary", HRESULT_FROM_WIN32(126), 1); return; }
	last_library = h;
	set_last_hr(S_OK);
}

/* ---- ComLib: thread state ---- */

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_ComLib_getLastHResult(JNIEnv *env, jclass c)
{
	return last_hr;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniGetErrorInfo(JNIEnv *env, jclass c, jint reserved)
{
	Obj *o = take_error_info();
	set_last_hr(o ? S_OK : S_FALSE);
	return (jlong)(uintptr_t)o;
}

/* ---- IUnknownJCW ---- */

#define OBJ(p) ((Obj *)(uintptr_t)(p))

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniRelease(JNIEnv *env, jclass c, jlong p)
{
	return p ? obj_release(OBJ(p)) : 0;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniAddRef(JNIEnv *env, jclass c, jlong p)
{
	if(p) obj_addref(OBJ(p));
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniQI(JNIEnv *env, jclass c, jlong p, jobject riid)
{
	GUID iid;
	if(!p) { CJE_NULL(env, "IUnknown.QueryInterface"); return 0; }
	if(!guid_from_j(env, riid, &iid)) return 0;
	Obj *r;
	HRESULT hr = obj_qi(OBJ(p), &iid, &r);
	if(FAILED(hr)) { char s[39]; guid_to_str(&iid, s); throw_cje(env, hr_text(hr), s, hr, 1); set_last_hr(hr); return 0; }
	set_last_hr(hr);
	return (jlong)(uintptr_t)r;
}

static void vtbl_call(JNIEnv *env, jlong p, jint slot, jlongArray vargs, jobject riid)
{
	GUID iid;
	const GUID *pi = NULL;
	if(!p) { CJE_NULL(env, "vtblCall"); return; }
	if(riid) { if(!guid_from_j(env, riid, &iid)) return; pi = &iid; }
	Obj *o = OBJ(p);
	clear_error_info();
	if(pi && !obj_supports(o, pi))
	{
		Obj *q;
		if(FAILED(obj_qi(o, pi, &q))) { check_hr(env, E_NOINTERFACE, o->cls->name); return; }
		obj_release(q);
	}
	int n = vargs ? (*env)->GetArrayLength(env, vargs) : 0;
	jlong *a = n ? (*env)->GetLongArrayElements(env, vargs, NULL) : NULL;
	VARIANT **args = calloc(n + 1, sizeof(VARIANT *));
	for(int i = 0; i < n; i++) args[i] = (VARIANT *)(uintptr_t)a[i];
	if(a) (*env)->ReleaseLongArrayElements(env, vargs, a, JNI_ABORT);
	const char *name = o->cls->name;
	HRESULT hr = obj_call(o, pi, slot, args, n);
	free(args);
	if(slot == 1 || slot == 2) hr = S_OK;
	check_hr(env, hr, name);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniVtblCall(JNIEnv *env, jclass c, jlong p, jint slot, jlongArray vargs, jobject riid)
{
	vtbl_call(env, p, slot, vargs, riid);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniVtblCallL(JNIEnv *env, jclass c, jlong p, jint slot, jlongArray vargs, jobject riid)
{
	vtbl_call(env, p, slot, vargs, riid);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniCreateVTblVArg(JNIEnv *env, jclass c, jlong pv)
{
	VARIANT *m = var_new();
	m->vt = VT_VARIANT;
	m->byref = (void *)(uintptr_t)pv;
	return (jlong)(uintptr_t)m;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniCreateVTblSAArg(JNIEnv *env, jclass c, jlong psa)
{
	VARIANT *m = var_new();
	m->vt = VT_SAFEARRAY;
	m->parray = (SAFEARRAY *)(uintptr_t)psa;
	return (jlong)(uintptr_t)m;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniCreateVTblRArg(JNIEnv *env, jclass c, jlong buf, jint size)
{
	VARIANT *m = var_new();
	m->vt = VT_USERDEFINED;
	m->byref = (void *)(uintptr_t)buf;
	m->r1 = (uint16_t)size;
	m->r2 = (uint16_t)((uint32_t)size >> 16);
	return (jlong)(uintptr_t)m;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_IUnknownJCW_jniClearVTblVArg(JNIEnv *env, jclass c, jlong pv)
{
	VARIANT *m = (VARIANT *)(uintptr_t)pv;
	if(m) memset(m, 0, sizeof(VARIANT));
}

/* ---- IDispatchJCW ---- */

JNIEXPORT jintArray JNICALL Java_com_obtenex_comjni_jcw_IDispatchJCW_jniGetIDsOfNames(JNIEnv *env, jclass c, jlong p, jobjectArray names, jint lcid)
{
	if(!p || !names) { CJE_NULL(env, "IDispatch.GetIDsOfNames"); return NULL; }
	Obj *o = OBJ(p);
	clear_error_info();
	if(!obj_supports(o, &IID_IDispatch)) { check_hr(env, E_NOINTERFACE, o->cls->name); return NULL; }
	int n = (*env)->GetArrayLength(env, names);
	jint *ids = calloc(n + 1, sizeof(jint));
	HRESULT hr = S_OK;
	for(int i = 0; i < n; i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, names, i);
		OLECHAR *w = w_from_jstr(env, s);
		if(!w || FAILED(obj_dispid(o, w, &ids[i]))) { ids[i] = -1; hr = DISP_E_UNKNOWNNAME; }
		free(w);
	}
	jintArray r = NULL;
	if(FAILED(hr)) obj_fail(o, &IID_IDispatch, hr, NULL);	/* the failing object's error info */
	if(!check_hr(env, hr, o->cls->name))
	{
		r = (*env)->NewIntArray(env, n);
		(*env)->SetIntArrayRegion(env, r, 0, n, ids);
	}
	free(ids);
	return r;
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_IDispatchJCW_jniGetTypeInfoCount(JNIEnv *env, jclass c, jlong p)
{
	if(!p) { CJE_NULL(env, "IDispatch.GetTypeInfoCount"); return 0; }
	set_last_hr(S_OK);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IDispatchJCW_jniGetTypeInfo(JNIEnv *env, jclass c, jlong p, jint lcid)
{
	if(!p) { CJE_NULL(env, "IDispatch.GetTypeInfo"); return 0; }
	check_hr(env, DISP_E_BADINDEX, OBJ(p)->cls->name);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IDispatchJCW_jniInvoke(JNIEnv *env, jclass c, jlong p, jint dispid, jint lcid, jint flags, jlongArray args, jintArray named)
{
	if(!p) { CJE_NULL(env, "IDispatch.Invoke"); return 0; }
	Obj *o = OBJ(p);
	clear_error_info();
	if(!obj_supports(o, &IID_IDispatch)) { check_hr(env, E_NOINTERFACE, o->cls->name); return 0; }
	int n = args ? (*env)->GetArrayLength(env, args) : 0;
	int nNamed = named ? (*env)->GetArrayLength(env, named) : 0;
	VARIANT *rgvarg = calloc(n + 1, sizeof(VARIANT));
	int32_t *ids = calloc(nNamed + 1, sizeof(int32_t));
	if(n)
	{
		jlong *a = (*env)->GetLongArrayElements(env, args, NULL);
		for(int i = 0; i < n; i++)
			if(a[i]) rgvarg[n - 1 - i] = *(VARIANT *)(uintptr_t)a[i];	/* shallow: the caller keeps them */
		(*env)->ReleaseLongArrayElements(env, args, a, JNI_ABORT);
	}
	if(nNamed) (*env)->GetIntArrayRegion(env, named, 0, nNamed, (jint *)ids);
	VARIANT *result = var_new();
	HRESULT hr = nNamed > n ? DISP_E_BADPARAMCOUNT : obj_invoke(o, dispid, flags, rgvarg, n, ids, nNamed, result);
	free(rgvarg);
	free(ids);
	if(check_hr(env, hr, o->cls->name))
	{
		var_clear(result);
		var_free(result);
		return 0;
	}
	return (jlong)(uintptr_t)result;
}

/*
 * STAND-IN: COM activation on Linux for the bridge's native half (libizmjnicom64): the thread's
 * COM initialisation, CoCreateInstance(Ex) with local/remote machine names, the running object
 * table lookup, class factories (IClassFactory, IClassFactory2) and the exported DllGetClassObject,
 * CoInitializeSecurity and CoSetProxyBlanket (settings kept, credentials not checked).
 * Not the product's native library; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <strings.h>
#include <unistd.h>
#include <dlfcn.h>

#define OBJ(p) ((Obj *)(uintptr_t)(p))
#define COINIT_APARTMENTTHREADED 2

/* ---- COM on a thread ---- */

static __thread int com_count, com_apartment;

JNIEXPORT void JNICALL Java_com_obtenex_comjni_ComLib_jniCoInitializeEx(JNIEnv *env, jclass c, jint flags)
{
	int sta = (flags & COINIT_APARTMENTTHREADED) != 0;
	HRESULT hr = S_OK;
	if(com_count && com_apartment != sta) hr = RPC_E_CHANGED_MODE;
	else
	{
		if(com_count++) hr = S_FALSE;
		com_apartment = sta;
	}
	check_hr(env, hr, "CoInitializeEx");
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_ComLib_jniCoUninitialize(JNIEnv *env, jclass c)
{
	HRESULT hr = com_count ? S_OK : CO_E_NOTINITIALIZED;
	if(com_count) com_count--;
	check_hr(env, hr, "CoUninitialize");
}

/* The library's own threads start with COM initialised in the model Dll.jniSetTM kept. */
void co_init_thread(void)
{
	com_count = 1;
	com_apartment = (izm_threading_model() & COINIT_APARTMENTTHREADED) != 0;
}

/* ---- security settings: the process's (CoInitializeSecurity) and each object's ---- */

typedef struct Security {
	Obj *obj;
	char *server, *principal, *user, *domain, *password;
	int authn, authz, level, imp, caps;
	struct Security *next;
} Security;

static pthread_mutex_t sec_mx = PTHREAD_MUTEX_INITIALIZER;
static Security *objects_security;
static struct {
	int done, nsvc, level, imp, caps;
	uint16_t control;
	struct { int authn, authz; char *principal; } *svc;
} process_security;

static char *utf8_from_wn(const OLECHAR *s, uint32_t n)
{
	if(!s) return NULL;
	OLECHAR *w = malloc((n + 1) * sizeof(OLECHAR));
	memcpy(w, s, n * sizeof(OLECHAR));
	w[n] = 0;
	char *u = utf8_from_w(w);
	free(w);
	return u;
}

static char *utf8_or_null(const OLECHAR *s) { return s ? utf8_from_w(s) : NULL; }

/* User, Domain, Password and their lengths as COAUTHIDENTITY and SEC_WINNT_AUTH_IDENTITY lay them out. */
static void read_identity(Security *s, const uint8_t *id)
{
	if(!id) return;
	s->user = utf8_from_wn(*(OLECHAR **)id, *(uint32_t *)(id + 8));
	s->domain = utf8_from_wn(*(OLECHAR **)(id + 16), *(uint32_t *)(id + 24));
	s->password = utf8_from_wn(*(OLECHAR **)(id + 32), *(uint32_t *)(id + 40));
}

/* Replaces what obj kept with s (an object that reuses freed memory starts over). */
static void sec_keep(Obj *obj, Security *s)
{
	s->obj = obj;
	pthread_mutex_lock(&sec_mx);
	for(Security **p = &objects_security; *p; p = &(*p)->next)
		if((*p)->obj == obj)
		{
			Security *old = *p;
			*p = old->next;
			free(old->server); free(old->principal); free(old->user); free(old->domain); free(old->password);
			free(old);
			break;
		}
	s->next = objects_security;
	objects_security = s;
	pthread_mutex_unlock(&sec_mx);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_ComLib_jniCoInitializeSecurity(JNIEnv *env, jclass c, jlong pSecDesc,
	jint cAuthSvc, jlong asAuthSvc, jlong pReserved1, jint level, jint imp, jlong pAuthList, jint caps, jlong pReserved3)
{
	HRESULT hr = S_OK;
	pthread_mutex_lock(&sec_mx);
	if(process_security.done) hr = RPC_E_TOO_LATE;
	else
	{
		process_security.done = 1;
		process_security.level = level;
		process_security.imp = imp;
		process_security.caps = caps;
		if(pSecDesc) process_security.control = *(uint16_t *)((uint8_t *)(uintptr_t)pSecDesc + 2);
		if(cAuthSvc > 0 && asAuthSvc)
		{
			process_security.nsvc = cAuthSvc;
			process_security.svc = calloc(cAuthSvc, sizeof *process_security.svc);
			for(int i = 0; i < cAuthSvc; i++)
			{
				uint8_t *sv = (uint8_t *)(uintptr_t)asAuthSvc + 24 * i;	/* SOLE_AUTHENTICATION_SERVICE */
				process_security.svc[i].authn = *(int32_t *)sv;
				process_security.svc[i].authz = *(int32_t *)(sv + 4);
				process_security.svc[i].principal = utf8_or_null(*(OLECHAR **)(sv + 8));
				*(int32_t *)(sv + 16) = S_OK;	/* each service's registration result */
			}
		}
	}
	pthread_mutex_unlock(&sec_mx);
	check_hr(env, hr, "CoInitializeSecurity");
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_ComLib_jniCoSetProxyBlanket(JNIEnv *env, jclass c, jlong unk, jint authn,
	jint authz, jstring principal, jint level, jint imp, jlong authInfo, jint caps)
{
	if(!unk) { CJE_NULL(env, "CoSetProxyBlanket"); return; }
	Security *s = calloc(1, sizeof(Security));
	s->authn = authn;
	s->authz = authz;
	s->principal = utf8_from_jstr(env, principal);
	s->level = level;
	s->imp = imp;
	s->caps = caps;
	read_identity(s, (const uint8_t *)(uintptr_t)authInfo);
	sec_keep(OBJ(unk), s);
	set_last_hr(S_OK);
}

/* ---- creation ---- */

/* Reads the CLSID and IID (null: IUnknown); 0 with a Java exception pending when one is null. */
static int read_ids(JNIEnv *env, jobject jclsid, jobject jiid, GUID *clsid, GUID *iid)
{
	*iid = IID_IUnknown;
	return guid_from_j(env, jclsid, clsid) && (!jiid || guid_from_j(env, jiid, iid));
}

static jlong create(JNIEnv *env, jobject jclsid, jlong outer, jobject jiid, Security *remote)
{
	GUID clsid, iid;
	if(!read_ids(env, jclsid, jiid, &clsid, &iid)) return 0;
	clear_error_info();
	Obj *o = NULL;
	HRESULT hr = outer ? CLASS_E_NOAGGREGATION : co_create(&clsid, &iid, &o);
	if(remote)
	{
		if(SUCCEEDED(hr)) sec_keep(o, remote);
		else free(remote);
	}
	if(check_hr(env, hr, "CoCreateInstance")) return 0;
	return (jlong)(uintptr_t)o;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCC(JNIEnv *env, jclass c, jobject clsid, jlong outer, jobject iid, jint clsctx)
{
	return create(env, clsid, outer, iid, NULL);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCCCtx(JNIEnv *env, jclass c, jobject clsid, jlong outer, jobject iid, jshort clsctx)
{
	return create(env, clsid, outer, iid, NULL);
}

/* Null, empty, localhost and this host's name (compared up to the first dot) are this machine. */
static int is_local(const char *name)
{
	char host[256] = "";
	while(name && *name == '\\') name++;
	if(!name || !*name || !strcasecmp(name, "localhost")) return 1;
	gethostname(host, sizeof host - 1);
	size_t n = strcspn(host, "."), m = strcspn(name, ".");
	return n == m && !strncasecmp(name, host, n);
}

/* CoCreateInstanceEx: the server's name and the COAUTHINFO given with it are kept on the object. */
static jlong create_ex(JNIEnv *env, jobject clsid, jlong outer, jobject iid, char *server, const uint8_t *auth)
{
	Security *s = calloc(1, sizeof(Security));
	s->server = server;
	pthread_mutex_lock(&sec_mx);
	s->level = process_security.level;
	s->imp = process_security.imp;
	s->caps = process_security.caps;
	pthread_mutex_unlock(&sec_mx);
	if(auth)
	{
		s->authn = *(int32_t *)auth;
		s->authz = *(int32_t *)(auth + 4);
		s->principal = utf8_or_null(*(OLECHAR **)(auth + 8));
		s->level = *(int32_t *)(auth + 16);
		s->imp = *(int32_t *)(auth + 20);
		read_identity(s, *(const uint8_t **)(auth + 24));
		s->caps = *(int32_t *)(auth + 32);
	}
	if(!is_local(server))
	{
		check_hr(env, RPC_S_SERVER_UNAVAILABLE, server);
		free(s->server); free(s->principal); free(s->user); free(s->domain); free(s->password);
		free(s);
		return 0;
	}
	return create(env, clsid, outer, iid, s);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCCEx2(JNIEnv *env, jclass c, jobject clsid, jlong outer, jobject iid, jint clsctx, jstring machine)
{
	return create_ex(env, clsid, outer, iid, utf8_from_jstr(env, machine), NULL);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCCEx3(JNIEnv *env, jclass c, jobject clsid, jlong outer, jobject iid, jint clsctx, jlong info)
{
	const uint8_t *csi = (const uint8_t *)(uintptr_t)info;	/* COSERVERINFO: pwszName @8, pAuthInfo @16 */
	return create_ex(env, clsid, outer, iid, csi ? utf8_or_null(*(OLECHAR **)(csi + 8)) : NULL,
		csi ? *(const uint8_t **)(csi + 16) : NULL);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniGetActiveObject(JNIEnv *env, jclass c, jobject jclsid)
{
	GUID clsid;
	if(!guid_from_j(env, jclsid, &clsid)) return 0;
	clear_error_info();
	Obj *o = rot_get(&clsid);
	if(check_hr(env, o ? S_OK : MK_E_UNAVAILABLE, "GetActiveObject")) return 0;
	return (jlong)(uintptr_t)o;
}

/* ---- class factories ---- */

typedef struct Factory { Obj o; const CoClass *cc; } Factory;
static int server_locks;

static HRESULT cf_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Factory *f = (Factory *)o;
	const GUID *fi = f->cc->licensed ? &IID_IClassFactory2 : &IID_IClassFactory;
	switch(slot)
	{
	case 3:		/* CreateInstance(IUnknown *outer, REFIID, void **) */
	{
		if(n < 3 || !arg_ptr(a[1])) return E_POINTER;
		if(arg_ptr(a[0])) { out_obj(a[2], NULL); return obj_fail(o, fi, CLASS_E_NOAGGREGATION, NULL); }
		Obj *r = NULL;
		HRESULT hr = f->cc->create(arg_ptr(a[1]), &r);
		out_obj(a[2], r);
		return FAILED(hr) ? obj_fail(o, fi, hr, NULL) : hr;
	}
	case 4:		/* LockServer(BOOL) */
		if(n < 1) return E_INVALIDARG;
		if(arg_int(a[0])) { __atomic_add_fetch(&server_locks, 1, __ATOMIC_SEQ_CST); return S_OK; }
		if(__atomic_sub_fetch(&server_locks, 1, __ATOMIC_SEQ_CST) >= 0) return S_OK;
		__atomic_add_fetch(&server_locks, 1, __ATOMIC_SEQ_CST);
		return obj_fail(o, fi, E_UNEXPECTED, "The server is not locked");
	case 5:		/* GetLicInfo(LICINFO *): licensed on this machine, no runtime key */
	{
		int32_t *li = n >= 1 ? arg_ptr(a[0]) : NULL;
		if(!li) return E_POINTER;
		li[0] = 12;
		li[1] = 0;	/* fRuntimeKeyAvail */
		li[2] = 1;	/* fLicVerified */
		return S_OK;
	}
	case 6:		/* RequestLicKey(DWORD, BSTR *) */
		if(n >= 2) out_bstr(a[1], NULL);
		return obj_fail(o, fi, CLASS_E_NOTLICENSED, "No runtime licence key is available for this class");
	case 7:		/* CreateInstanceLic(outer, reserved, REFIID, BSTR key, void **) */
		if(n >= 5) out_obj(a[4], NULL);
		return obj_fail(o, fi, CLASS_E_NOTLICENSED, "The licence key is not valid for this class");
	}
	return E_NOTIMPL;
}

static const GUID *const cf_iids[] = { &IID_IClassFactory, NULL };
static const Class FactoryClass = { "ClassFactory", cf_iids, cf_call, NULL, NULL, NULL, NULL };
static const GUID *const cf2_iids[] = { &IID_IClassFactory, &IID_IClassFactory2, NULL };
static const Class Factory2Class = { "ClassFactory2", cf2_iids, cf_call, NULL, NULL, NULL, NULL };

static HRESULT get_class_object(const GUID *clsid, const GUID *iid, Obj **out)
{
	*out = NULL;
	const CoClass *cc = coclass_find(clsid);
	if(!cc) return REGDB_E_CLASSNOTREG;
	Factory *f = (Factory *)obj_new(cc->licensed ? &Factory2Class : &FactoryClass, sizeof(Factory));
	f->cc = cc;
	f->o.clsid = &cc->clsid;
	HRESULT hr = obj_qi(&f->o, iid, out);
	obj_release(&f->o);
	return hr;
}

HRESULT DllGetClassObject(const GUID *clsid, const GUID *iid, void **ppv)
{
	HRESULT hr = get_class_object(clsid, iid, (Obj **)ppv);
	return hr == REGDB_E_CLASSNOTREG ? CLASS_E_CLASSNOTAVAILABLE : hr;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniGetClassObject(JNIEnv *env, jclass c, jobject jclsid, jint clsctx, jobject jiid)
{
	GUID clsid, iid;
	if(!read_ids(env, jclsid, jiid, &clsid, &iid)) return 0;
	clear_error_info();
	Obj *o = NULL;
	if(check_hr(env, class_registered(&clsid) ? get_class_object(&clsid, &iid, &o) : REGDB_E_CLASSNOTREG, "CoGetClassObject")) return 0;
	return (jlong)(uintptr_t)o;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniLoadClassObject(JNIEnv *env, jclass c, jstring dll, jobject jclsid)
{
	GUID clsid;
	if(!guid_from_j(env, jclsid, &clsid)) return 0;
	clear_error_info();
	HRESULT (*get)(const GUID *, const GUID *, void **) = DllGetClassObject;
	HRESULT hr = S_OK;
	char *path = utf8_from_jstr(env, dll), src[512];
	snprintf(src, sizeof src, "%s", path ? path : "DllGetClassObject");
	if(path)
	{
		void *h = dlopen(path, RTLD_NOW);	/* stays loaded: its objects live in it */
		if(!h) hr = HRESULT_FROM_WIN32(126);
		else if(!(get = (HRESULT (*)(const GUID *, const GUID *, void **))dlsym(h, "DllGetClassObject")))
			hr = HRESULT_FROM_WIN32(127);
		free(path);
	}
	void *o = NULL;
	if(SUCCEEDED(hr)) hr = get(&clsid, &IID_IClassFactory, &o);
	if(check_hr(env, hr, src)) return 0;
	return (jlong)(uintptr_t)o;
}

/* The factory natives call the factory's slots, so any library's factory serves. */
static HRESULT cf_slot(JNIEnv *env, jlong p, const GUID *iid, int slot, VARIANT **args, int n, const char *src)
{
	if(!p) { CJE_NULL(env, src); return E_POINTER; }
	Obj *o = OBJ(p);
	clear_error_info();
	HRESULT hr = obj_supports(o, iid) ? obj_call(o, iid, slot, args, n) : E_NOINTERFACE;
	check_hr(env, hr, o->cls->name);
	return hr;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_IClassFactoryJCW_jniLockServer(JNIEnv *env, jclass c, jlong p, jboolean lock)
{
	VARIANT b = arg_make(VT_BOOL, NULL);
	b.boolVal = lock ? VARIANT_TRUE : VARIANT_FALSE;
	VARIANT *args[] = { &b };
	cf_slot(env, p, &IID_IClassFactory, 4, args, 1, "IClassFactory.LockServer");
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IClassFactoryJCW_jniCreateInstance(JNIEnv *env, jclass c, jlong p, jobject jiid)
{
	GUID iid;
	if(!guid_from_j(env, jiid, &iid)) return 0;
	Obj *r = NULL;
	VARIANT outer = arg_make(VT_UNKNOWN, NULL), g = arg_make(VT_CLSID, &iid), out = arg_make(VT_BYREF | VT_UNKNOWN, &r);
	VARIANT *args[] = { &outer, &g, &out };
	if(FAILED(cf_slot(env, p, &IID_IClassFactory, 3, args, 3, "IClassFactory.CreateInstance"))) return 0;
	return (jlong)(uintptr_t)r;
}

JNIEXPORT jbyte JNICALL Java_com_obtenex_comjni_jcw_IClassFactory2JCW_jniGetLicInfo(JNIEnv *env, jclass c, jlong p)
{
	int32_t li[3] = { 12, 0, 0 };
	VARIANT buf = arg_make(VT_BYREF, li);
	VARIANT *args[] = { &buf };
	if(FAILED(cf_slot(env, p, &IID_IClassFactory2, 5, args, 1, "IClassFactory2.GetLicInfo"))) return 0;
	return (jbyte)((li[1] ? 1 : 0) | (li[2] ? 2 : 0));
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_jcw_IClassFactory2JCW_jniRequestLicKey(JNIEnv *env, jclass c, jlong p)
{
	BSTR key = NULL;
	VARIANT res = arg_make(VT_UI4, NULL), out = arg_make(VT_BYREF | VT_BSTR, &key);
	VARIANT *args[] = { &res, &out };
	jstring s = NULL;
	if(SUCCEEDED(cf_slot(env, p, &IID_IClassFactory2, 6, args, 2, "IClassFactory2.RequestLicKey")))
		s = jstr_from_wn(env, key, bstr_len(key));
	bstr_free(key);
	return s;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IClassFactory2JCW_jniCreateInstanceLic(JNIEnv *env, jclass c, jlong p, jobject jiid, jstring lic)
{
	GUID iid;
	if(!guid_from_j(env, jiid, &iid)) return 0;
	Obj *r = NULL;
	BSTR key = bstr_from_jstr(env, lic);
	VARIANT outer = arg_make(VT_UNKNOWN, NULL), reserved = arg_make(VT_UNKNOWN, NULL), g = arg_make(VT_CLSID, &iid),
		k = arg_make(VT_BSTR, key), out = arg_make(VT_BYREF | VT_UNKNOWN, &r);
	VARIANT *args[] = { &outer, &reserved, &g, &k, &out };
	HRESULT hr = cf_slot(env, p, &IID_IClassFactory2, 7, args, 5, "IClassFactory2.CreateInstanceLic");
	bstr_free(key);
	return FAILED(hr) ? 0 : (jlong)(uintptr_t)r;
}

/*
 * STAND-IN: the directory service (ADsApi.getObject / openObject) for the bridge's stand-in
 * (libizmjnicom64) on Linux: an IDispatch object per ADs path (LDAP://CN=x,DC=y, WinNT://host/name)
 * whose Name, Class, ADsPath and Parent follow from the path, with attributes kept in memory (Get/Put)
 * and in a process-wide store (SetInfo/GetInfo). Credentials are read and kept, not checked.
 * Not the product's native library and no directory server; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <strings.h>

#define E_ADS_PROPERTY_NOT_FOUND ((HRESULT)0x8000500D)

typedef struct Attr { char *name; VARIANT v; } Attr;
typedef struct AttrSet { Attr *a; int n; } AttrSet;
typedef struct Stored { char *path; AttrSet s; struct Stored *next; } Stored;
typedef struct ADsObj {
	Obj o;
	char *path, *name, *cls, *parent;
	char *user, *password;
	int flags;
	AttrSet cache;		/* the object's property cache */
} ADsObj;

static pthread_mutex_t store_mx = PTHREAD_MUTEX_INITIALIZER;
static Stored *store;		/* what SetInfo wrote, per path */

static void set_clear(AttrSet *s)
{
	for(int i = 0; i < s->n; i++) { free(s->a[i].name); var_clear(&s->a[i].v); }
	free(s->a);
	s->a = NULL;
	s->n = 0;
}

static Attr *set_find(AttrSet *s, const char *name, int create)
{
	for(int i = 0; i < s->n; i++)
		if(!strcasecmp(s->a[i].name, name)) return &s->a[i];
	if(!create) return NULL;
	s->a = realloc(s->a, (s->n + 1) * sizeof(Attr));
	Attr *a = &s->a[s->n++];
	a->name = strdup(name);
	var_init(&a->v);
	return a;
}

static void set_copy(AttrSet *dst, AttrSet *src)
{
	set_clear(dst);
	for(int i = 0; i < src->n; i++) var_copy(&set_find(dst, src->a[i].name, 1)->v, &src->a[i].v);
}

/* The stored attributes of a path (created empty when create is set). Call with store_mx held. */
static AttrSet *stored(const char *path, int create)
{
	for(Stored *s = store; s; s = s->next)
		if(!strcasecmp(s->path, path)) return &s->s;
	if(!create) return NULL;
	Stored *s = calloc(1, sizeof(Stored));
	s->path = strdup(path);
	s->next = store;
	store = s;
	return &s->s;
}

/* IADs dispids */
enum { D_NAME = 2, D_CLASS = 3, D_ADSPATH = 5, D_PARENT = 6, D_GETINFO = 8, D_SETINFO = 9, D_GET = 10, D_PUT = 11 };
static const Member ads_members[] = {
	{ "Name", D_NAME, M_GET }, { "Class", D_CLASS, M_GET }, { "ADsPath", D_ADSPATH, M_GET }, { "Parent", D_PARENT, M_GET },
	{ "GetInfo", D_GETINFO, M_METHOD }, { "SetInfo", D_SETINFO, M_METHOD }, { "Get", D_GET, M_METHOD }, { "Put", D_PUT, M_METHOD },
	{ NULL, 0, 0 }
};

static HRESULT ads_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n, const int32_t *named, int nNamed, VARIANT *result)
{
	ADsObj *a = (ADsObj *)o;
	const char *s = NULL;
	VARIANT name;
	HRESULT hr = S_OK;
	switch(dispid)
	{
	case D_NAME: s = a->name; break;
	case D_CLASS: s = a->cls; break;
	case D_ADSPATH: s = a->path; break;
	case D_PARENT: s = a->parent; break;
	case D_GETINFO:
	case D_SETINFO:
		pthread_mutex_lock(&store_mx);
		if(dispid == D_SETINFO) set_copy(stored(a->path, 1), &a->cache);
		else { AttrSet *st = stored(a->path, 0); if(st) set_copy(&a->cache, st); else set_clear(&a->cache); }
		pthread_mutex_unlock(&store_mx);
		return S_OK;
	case D_GET:
	case D_PUT:
		if(FAILED(hr = disp_arg(rgvarg, n, nNamed, 0, VT_BSTR, &name))) return obj_fail(o, &IID_IDispatch, hr, NULL);
		{
			char *nm = utf8_from_w(name.bstrVal);
			Attr *at = set_find(&a->cache, nm, dispid == D_PUT);
			if(dispid == D_GET)
			{
				if(!at) hr = obj_fail(o, &IID_IDispatch, E_ADS_PROPERTY_NOT_FOUND, "The directory property cannot be found in the cache.");
				else if(result) hr = var_copy(result, &at->v);
			}
			else if(n - 2 < nNamed) hr = obj_fail(o, &IID_IDispatch, DISP_E_BADPARAMCOUNT, NULL);
			else { var_clear(&at->v); hr = var_copy(&at->v, var_deref(&rgvarg[n - 2])); }
			free(nm);
			var_clear(&name);
		}
		return hr;
	default:
		return DISP_E_MEMBERNOTFOUND;
	}
	if(flags & ~3) return obj_fail(o, &IID_IDispatch, DISP_E_MEMBERNOTFOUND, "The property is read-only");
	if(result) { result->vt = VT_BSTR; result->bstrVal = bstr_from_utf8(s); }
	return S_OK;
}

static void ads_destroy(Obj *o)
{
	ADsObj *a = (ADsObj *)o;
	free(a->path); free(a->name); free(a->cls); free(a->parent);
	free(a->user); free(a->password);
	set_clear(&a->cache);
}

static const GUID *const ads_iids[] = { &IID_IDispatch, NULL };
static const Class ADsClass = { "ADsObject", ads_iids, NULL, ads_invoke, ads_members, ads_destroy, NULL };

/* The class an LDAP object has by the type of its first RDN. */
static const char *ldap_class(const char *rdn)
{
	static const char *const map[][2] = { { "CN", "user" }, { "OU", "organizationalUnit" }, { "DC", "domainDNS" },
		{ "O", "organization" }, { "C", "country" }, { "L", "locality" } };
	size_t n = strchr(rdn, '=') - rdn;
	for(size_t i = 0; i < sizeof map / sizeof map[0]; i++)
		if(strlen(map[i][0]) == n && !strncasecmp(rdn, map[i][0], n)) return map[i][1];
	return "top";
}

/* Fills name, cls, parent from the path; E_ADS_BAD_PATHNAME when it is no LDAP or WinNT path. */
static HRESULT parse_path(ADsObj *a, const char *path)
{
	if(!strncmp(path, "LDAP://", 7))
	{
		const char *dn = path + 7, *sl = strchr(dn, '/'), *eq = strchr(dn, '=');
		if(sl && (!eq || sl < eq)) dn = sl + 1;	/* LDAP://server/DN */
		/* each RDN: type=value, separated by unescaped commas */
		const char *first_end = NULL;
		for(const char *p = dn;;)
		{
			const char *e = p;
			while(*e && *e != ',') e += (*e == '\\' && e[1]) ? 2 : 1;
			const char *q = memchr(p, '=', e - p);
			if(!q || q == p || q + 1 == e) return E_ADS_BAD_PATHNAME;
			if(!first_end) first_end = e;
			if(!*e) break;
			p = e + 1;
		}
		a->name = strndup(dn, first_end - dn);
		a->cls = strdup(ldap_class(dn));
		if(*first_end)
		{
			if(asprintf(&a->parent, "%.*s%s", (int)(dn - path), path, first_end + 1) < 0) return E_OUTOFMEMORY;
		}
		else a->parent = strdup("LDAP:");
		return S_OK;
	}
	if(!strncmp(path, "WinNT://", 8))
	{
		const char *p = path + 8, *last = p;
		if(!*p) return E_ADS_BAD_PATHNAME;
		for(const char *c = p; *c; c++)
			if(*c == '/') { if(c == last || !c[1]) return E_ADS_BAD_PATHNAME; last = c + 1; }
		const char *comma = strchr(last, ',');	/* WinNT://host/name,class */
		if(comma == last || (comma && !comma[1])) return E_ADS_BAD_PATHNAME;
		a->name = comma ? strndup(last, comma - last) : strdup(last);
		a->cls = strdup(comma ? comma + 1 : last == p ? "Domain" : "User");
		a->parent = last == p ? strdup("WinNT:") : strndup(path, last - 1 - path);
		return S_OK;
	}
	return E_ADS_BAD_PATHNAME;
}

static jlong bind_object(JNIEnv *env, jstring path, jstring user, jstring password, int flags, jobject iid, const char *source)
{
	GUID g;
	if(!path) { CJE_NULL(env, source); return 0; }
	if(!guid_from_j(env, iid, &g)) return 0;
	ADsObj *a = (ADsObj *)obj_new(&ADsClass, sizeof(ADsObj));
	a->path = utf8_from_jstr(env, path);
	a->user = utf8_from_jstr(env, user);
	a->password = utf8_from_jstr(env, password);
	a->flags = flags;
	HRESULT hr = parse_path(a, a->path);
	if(SUCCEEDED(hr))
	{
		pthread_mutex_lock(&store_mx);
		AttrSet *st = stored(a->path, 0);
		if(st) set_copy(&a->cache, st);
		pthread_mutex_unlock(&store_mx);
	}
	Obj *r = NULL;
	if(SUCCEEDED(hr)) hr = obj_qi(&a->o, &g, &r);
	if(FAILED(hr)) obj_fail(&a->o, NULL, hr, hr == E_ADS_BAD_PATHNAME ? "An invalid directory pathname was passed" : NULL);
	obj_release(&a->o);
	check_hr(env, hr, source);
	return (jlong)(uintptr_t)r;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_winads_ADsApi_jniGetObject(JNIEnv *env, jclass c, jstring path, jobject iid)
{
	return bind_object(env, path, NULL, NULL, 0, iid, "ADsApi.getObject");
}

JNIEXPORT jlong JNICALL Java_com_obtenex_winads_ADsApi_jniOpenObject(JNIEnv *env, jclass c, jstring path, jstring user, jstring password, jint flags, jobject iid)
{
	return bind_object(env, path, user, password, flags, iid, "ADsApi.openObject");
}

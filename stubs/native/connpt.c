/*
 * STAND-IN: connection points of the stand-in's COM objects on Linux (IConnectionPointContainer,
 * IConnectionPoint, IEnumConnectionPoints, IEnumConnections) and the native event sink that
 * JDispEventHandler advises, which calls the Java handler back on the firing thread.
 * Not the product's native library; see README.md.
 */
#include "izm.h"
#include <stdlib.h>

#define CONNECT_E_NOCONNECTION ((HRESULT)0x80040200)
#define CONNECT_E_CANNOTCONNECT ((HRESULT)0x80040202)
#define OBJ(p) ((Obj *)(uintptr_t)(p))

VARIANT arg_make(VARTYPE vt, void *p)
{
	VARIANT v;
	memset(&v, 0, sizeof v);
	v.vt = vt;
	v.byref = p;
	return v;
}

/* The i-th pointer of an out:UNKNOWN slot or C array (NULL when Java passed none). */
static Obj **out_slots(VARIANT *a)
{
	return a && (a->vt & VT_BYREF) ? a->byref : NULL;
}

/* ---- IConnectionPoint ---- */

typedef struct CPObj { Obj o; Obj *owner; ConnPoint *cp; } CPObj;
typedef struct EnumCP { Obj o; Obj *owner; ConnPoint *points; int n, pos; } EnumCP;
typedef struct EnumConn { Obj o; Sink *items; int n, pos; } EnumConn;
static const Class CPClass, EnumCPClass, EnumConnClass;

static Obj *cp_new(Obj *owner, ConnPoint *cp)
{
	CPObj *c = (CPObj *)obj_new(&CPClass, sizeof(CPObj));
	obj_addref(owner);
	c->owner = owner;
	c->cp = cp;
	return &c->o;
}

static Obj *enum_conn_new(const Sink *items, int n, int pos)
{
	EnumConn *e = (EnumConn *)obj_new(&EnumConnClass, sizeof(EnumConn));
	e->items = calloc(n + 1, sizeof(Sink));
	for(int i = 0; i < n; i++) { e->items[i] = items[i]; obj_addref(items[i].sink); }
	e->n = n;
	e->pos = pos;
	return &e->o;
}

static HRESULT cp_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	CPObj *c = (CPObj *)o;
	ConnPoint *cp = c->cp;
	switch(slot)
	{
	case 3:		/* GetConnectionInterface(IID *) */
		if(n < 1 || !arg_ptr(a[0])) return E_POINTER;
		*(GUID *)arg_ptr(a[0]) = *cp->iid;
		return S_OK;
	case 4:		/* GetConnectionPointContainer(IConnectionPointContainer **) */
		if(n < 1) return E_POINTER;
		obj_addref(c->owner);
		return out_obj(a[0], c->owner);
	case 5:		/* Advise(IUnknown *sink, DWORD *cookie) */
	{
		Obj *sink = n >= 2 ? arg_ptr(a[0]) : NULL, *q;
		if(!sink) return E_POINTER;
		if(FAILED(obj_qi(sink, cp->iid, &q)))
			return obj_fail(o, &IID_IConnectionPoint, CONNECT_E_CANNOTCONNECT, "The sink does not answer the event interface");
		obj_lock(c->owner);
		if(cp->n == cp->cap)
		{
			cp->cap = cp->cap ? cp->cap * 2 : 4;
			cp->sinks = realloc(cp->sinks, cp->cap * sizeof(Sink));
		}
		uint32_t cookie = ++cp->next;
		cp->sinks[cp->n++] = (Sink){ q, cookie };
		obj_unlock(c->owner);
		out_int(a[1], cookie);
		return S_OK;
	}
	case 6:		/* Unadvise(DWORD cookie) */
	{
		uint32_t cookie = n >= 1 ? (uint32_t)arg_int(a[0]) : 0;
		Obj *gone = NULL;
		obj_lock(c->owner);
		for(int i = 0; i < cp->n; i++)
			if(cp->sinks[i].cookie == cookie)
			{
				gone = cp->sinks[i].sink;
				memmove(&cp->sinks[i], &cp->sinks[i + 1], (cp->n - i - 1) * sizeof(Sink));
				cp->n--;
				break;
			}
		obj_unlock(c->owner);
		if(!gone) return obj_fail(o, &IID_IConnectionPoint, CONNECT_E_NOCONNECTION, "No connection has this cookie");
		obj_release(gone);
		return S_OK;
	}
	case 7:		/* EnumConnections(IEnumConnections **) */
	{
		if(n < 1) return E_POINTER;
		obj_lock(c->owner);
		Obj *e = enum_conn_new(cp->sinks, cp->n, 0);
		obj_unlock(c->owner);
		return out_obj(a[0], e);
	}
	}
	return E_NOTIMPL;
}

static void cp_destroy(Obj *o)
{
	obj_release(((CPObj *)o)->owner);
}

static const GUID *const cp_iids[] = { &IID_IConnectionPoint, NULL };
static const Class CPClass = { "ConnectionPoint", cp_iids, cp_call, NULL, NULL, cp_destroy, NULL };

/* ---- IEnumConnectionPoints ---- */

static Obj *enum_cp_new(Obj *owner, ConnPoint *points, int n, int pos)
{
	EnumCP *e = (EnumCP *)obj_new(&EnumCPClass, sizeof(EnumCP));
	obj_addref(owner);
	e->owner = owner;
	e->points = points;
	e->n = n;
	e->pos = pos;
	return &e->o;
}

/* Next(celt, out pointers or CONNECTDATA buffer, out fetched); Skip; Reset; Clone - both enumerators */
static HRESULT enum_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	int is_cp = o->cls == &EnumCPClass;
	int *pos = is_cp ? &((EnumCP *)o)->pos : &((EnumConn *)o)->pos;
	int count = is_cp ? ((EnumCP *)o)->n : ((EnumConn *)o)->n;
	switch(slot)
	{
	case 3:
	{
		uint32_t celt = n >= 1 ? (uint32_t)arg_int(a[0]) : 0, got = 0;
		void *dst = n >= 2 ? (is_cp ? (void *)out_slots(a[1]) : arg_ptr(a[1])) : NULL;
		if(!dst && celt) return E_POINTER;
		for(; got < celt && *pos < count; got++, (*pos)++)
			if(is_cp)
			{
				EnumCP *e = (EnumCP *)o;
				((Obj **)dst)[got] = cp_new(e->owner, &e->points[*pos]);
			}
			else
			{
				Sink *s = &((EnumConn *)o)->items[*pos];
				uint8_t *cd = (uint8_t *)dst + 16 * got;	/* CONNECTDATA: pUnk @0, dwCookie @8 */
				obj_addref(s->sink);
				*(Obj **)cd = s->sink;
				*(uint32_t *)(cd + 8) = s->cookie;
			}
		if(n >= 3) out_int(a[2], got);
		return got == celt ? S_OK : S_FALSE;
	}
	case 4:
	{
		uint32_t celt = n >= 1 ? (uint32_t)arg_int(a[0]) : 0;
		int left = count - *pos;
		*pos += (int)celt < left ? (int)celt : left;
		return (int)celt <= left ? S_OK : S_FALSE;
	}
	case 5:
		*pos = 0;
		return S_OK;
	case 6:
	{
		if(n < 1) return E_POINTER;
		EnumCP *e = (EnumCP *)o;
		EnumConn *f = (EnumConn *)o;
		return out_obj(a[0], is_cp ? enum_cp_new(e->owner, e->points, e->n, *pos) : enum_conn_new(f->items, f->n, *pos));
	}
	}
	return E_NOTIMPL;
}

static void enum_cp_destroy(Obj *o)
{
	obj_release(((EnumCP *)o)->owner);
}

static void enum_conn_destroy(Obj *o)
{
	EnumConn *e = (EnumConn *)o;
	for(int i = 0; i < e->n; i++) obj_release(e->items[i].sink);
	free(e->items);
}

static const GUID *const enum_cp_iids[] = { &IID_IEnumConnectionPoints, NULL };
static const Class EnumCPClass = { "EnumConnectionPoints", enum_cp_iids, enum_call, NULL, NULL, enum_cp_destroy, NULL };
static const GUID *const enum_conn_iids[] = { &IID_IEnumConnections, NULL };
static const Class EnumConnClass = { "EnumConnections", enum_conn_iids, enum_call, NULL, NULL, enum_conn_destroy, NULL };

/* ---- the container side, used by the classes' dispatchers ---- */

HRESULT cpc_call(Obj *owner, ConnPoint *points, int npoints, int slot, VARIANT **a, int n)
{
	switch(slot)
	{
	case 3:		/* EnumConnectionPoints(IEnumConnectionPoints **) */
		if(n < 1) return E_POINTER;
		return out_obj(a[0], enum_cp_new(owner, points, npoints, 0));
	case 4:		/* FindConnectionPoint(REFIID, IConnectionPoint **) */
	{
		const GUID *iid = n >= 2 ? arg_ptr(a[0]) : NULL;
		if(!iid) return E_POINTER;
		for(int i = 0; i < npoints; i++)
			if(guid_eq(points[i].iid, iid)) return out_obj(a[1], cp_new(owner, &points[i]));
		out_obj(a[1], NULL);
		return obj_fail(owner, &IID_IConnectionPointContainer, CONNECT_E_NOCONNECTION, "The object has no connection point for this interface");
	}
	}
	return E_NOTIMPL;
}

HRESULT cp_fire(Obj *owner, ConnPoint *cp, int32_t dispid, VARIANT *rgvarg, int n)
{
	obj_lock(owner);
	int count = cp->n, depth = 0;
	uint32_t *cookies = malloc((count + 1) * sizeof(uint32_t));
	for(int i = 0; i < count; i++) cookies[i] = cp->sinks[i].cookie;
	while(pthread_mutex_unlock(&owner->lock) == 0) depth++;	/* let go of every level this thread holds */
	for(int i = 0; i < count; i++)
	{
		Obj *s = NULL;
		obj_lock(owner);	/* a sink unadvised meanwhile gets nothing */
		for(int j = 0; j < cp->n && !s; j++)
			if(cp->sinks[j].cookie == cookies[i]) { s = cp->sinks[j].sink; obj_addref(s); }
		obj_unlock(owner);
		if(!s) continue;
		VARIANT r;
		var_init(&r);
		obj_invoke(s, dispid, 1, rgvarg, n, NULL, 0, &r);	/* a sink's failure does not stop the others */
		var_clear(&r);
		obj_release(s);
	}
	while(depth-- > 1) obj_lock(owner);
	free(cookies);
	return S_OK;
}

void cp_free(ConnPoint *cp)
{
	for(int i = 0; i < cp->n; i++) obj_release(cp->sinks[i].sink);
	free(cp->sinks);
	cp->sinks = NULL;
	cp->n = cp->cap = 0;
}

/* ---- JDispEventHandler: a sink that calls invoke(IIJI[IJ[I)I on the Java handler ---- */

typedef struct JSink { Obj o; jobject handler; GUID iid; uint32_t cookie; } JSink;

static HRESULT jsink_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
	const int32_t *named, int nNamed, VARIANT *result)
{
	JSink *s = (JSink *)o;
	JNIEnv *env = izm_env();
	if((*env)->PushLocalFrame(env, 8) < 0) return E_OUTOFMEMORY;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s->handler), "invoke", "(IIJI[IJ[I)I");
	jintArray nm = NULL, err = (*env)->NewIntArray(env, 1);
	if(nNamed > 0)
	{
		nm = (*env)->NewIntArray(env, nNamed);
		(*env)->SetIntArrayRegion(env, nm, 0, nNamed, (const jint *)named);
	}
	HRESULT hr = DISP_E_MEMBERNOTFOUND;
	if(m) hr = (*env)->CallIntMethod(env, s->handler, m, (jint)dispid, (jint)0, (jlong)(uintptr_t)rgvarg, (jint)n,
		nm, (jlong)(uintptr_t)result, err);
	if((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); hr = DISP_E_EXCEPTION; }
	(*env)->PopLocalFrame(env, NULL);
	return hr;
}

static Obj *jsink_query(Obj *o, const GUID *iid)
{
	if(!guid_eq(iid, &((JSink *)o)->iid)) return NULL;
	obj_addref(o);
	return o;
}

static void jsink_destroy(Obj *o)
{
	(*izm_env())->DeleteGlobalRef(izm_env(), ((JSink *)o)->handler);
}

static const GUID *const jsink_iids[] = { &IID_IDispatch, NULL };
static const Class JSinkClass = { "JDispEventHandler", jsink_iids, NULL, jsink_invoke, NULL, jsink_destroy, jsink_query };

/* The connection point of src for iid, through src's IConnectionPointContainer. */
static HRESULT find_cp(Obj *src, GUID *iid, Obj **cp)
{
	Obj *cpc;
	*cp = NULL;
	HRESULT hr = obj_qi(src, &IID_IConnectionPointContainer, &cpc);
	if(FAILED(hr)) return obj_fail(src, &IID_IConnectionPointContainer, hr, "The object is not a connection point container");
	VARIANT g = arg_make(VT_CLSID, iid), out = arg_make(VT_BYREF | VT_UNKNOWN, cp);
	VARIANT *args[] = { &g, &out };
	hr = obj_call(cpc, &IID_IConnectionPointContainer, 4, args, 2);
	obj_release(cpc);
	return hr;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_JDispEventHandler_jniAdvise(JNIEnv *env, jobject self, jlong receiver, jobject jiid)
{
	GUID iid;
	if(!receiver) { CJE_NULL(env, "JDispEventHandler.advise"); return 0; }
	if(!guid_from_j(env, jiid, &iid)) return 0;
	clear_error_info();
	Obj *cp;
	HRESULT hr = find_cp(OBJ(receiver), &iid, &cp);
	JSink *s = NULL;
	if(SUCCEEDED(hr))
	{
		s = (JSink *)obj_new(&JSinkClass, sizeof(JSink));
		s->handler = (*env)->NewGlobalRef(env, self);
		s->iid = iid;
		VARIANT unk = arg_make(VT_UNKNOWN, s), cookie = arg_make(VT_BYREF | VT_UI4, &s->cookie);
		VARIANT *args[] = { &unk, &cookie };
		hr = obj_call(cp, &IID_IConnectionPoint, 5, args, 2);
		obj_release(cp);
		if(FAILED(hr)) { obj_release(&s->o); s = NULL; }
	}
	if(check_hr(env, hr, "JDispEventHandler.advise")) return 0;
	return (jlong)(uintptr_t)s;	/* the handle holds one reference to the sink */
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_JDispEventHandler_jniUnAdvise(JNIEnv *env, jclass c, jlong handler, jlong receiver)
{
	if(!handler || !receiver) { CJE_NULL(env, "JDispEventHandler.unAdvise"); return; }
	JSink *s = (JSink *)OBJ(handler);
	clear_error_info();
	Obj *cp;
	HRESULT hr = find_cp(OBJ(receiver), &s->iid, &cp);
	if(SUCCEEDED(hr))
	{
		VARIANT cookie = arg_make(VT_UI4, NULL);
		cookie.ulVal = s->cookie;
		VARIANT *args[] = { &cookie };
		hr = obj_call(cp, &IID_IConnectionPoint, 6, args, 1);
		obj_release(cp);
	}
	if(SUCCEEDED(hr)) obj_release(&s->o);
	check_hr(env, hr, "JDispEventHandler.unAdvise");
}

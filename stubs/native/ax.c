/*
 * STAND-IN: the bridge's own ActiveX host, in place of its native half (libizmjnicom64) on Linux:
 * the AxCreator with its apartment (STA) threads, the control site CAxCtlServer, the document site
 * OleDoc (both IWinSurface objects in X11 child windows), the IWinMSG message object, the ambient
 * property object, IRunnableCall, and the natives of com.obtenex.axjni. Not the product's native
 * library; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <strings.h>
#include <dlfcn.h>
#include <errno.h>
#include <time.h>
#include <unistd.h>
#include <X11/keysym.h>

const GUID CLSID_AxCreator = GUID_J(0x49F2D8AA, 0x32B9, 0x40E8);
const GUID CLSID_CAxCtlServer = GUID_J(0x2A675FEB, 0x69E4, 0x4603);
const GUID CLSID_OleDoc = GUID_J(0xA60E6074, 0xC01D, 0x3CA8);
static const GUID IID_IAxCreator = GUID_J(0x8CCF292B, 0x4786, 0x4273);
static const GUID IID_IWinSurface = GUID_J(0x7F562D2A, 0xC738, 0x48FD);
static const GUID IID_IAxCtlServer = GUID_J(0xCDE78F3B, 0x3436, 0x4D30);
static const GUID IID_IOleDoc = GUID_J(0x8B43CC0B, 0xB4E3, 0x40B0);
static const GUID IID_IWinMSG = GUID_J(0x34149076, 0x8FB3, 0x40B8);
static const GUID IID_IRunnableCall = GUID_J(0x825AE0EF, 0xB6C1, 0x4DCB);
static const GUID DIID_IInputMSG = GUID_J(0x5E755186, 0xD136, 0x4179);
static const GUID DIID_ICallbackSupport = GUID_J(0x821F5C0E, 0x246F, 0x45BA);

#define RPC_E_TIMEOUT ((HRESULT)0x8001011F)
#define OLE_E_BLANK ((HRESULT)0x80040007)
#define OLEOBJ_E_NOVERBS ((HRESULT)0x80040180)
enum { WM_SETFOCUS = 7, WM_KILLFOCUS = 8, WM_KEYDOWN = 256, WM_KEYUP = 257, WM_CHAR = 258,
	WM_LBUTTONDOWN = 0x201, WM_LBUTTONUP = 0x202, WM_RBUTTONDOWN = 0x204, WM_RBUTTONUP = 0x205,
	WM_MBUTTONDOWN = 0x207, WM_MBUTTONUP = 0x208 };

/* ---- hosted classes ---- */

static struct { const Class *cls; const HostedOps *ops; } hosted[8];
static int nhosted;

void hosted_register(const Class *cls, const HostedOps *ops)
{
	if(nhosted < 8) { hosted[nhosted].cls = cls; hosted[nhosted].ops = ops; nhosted++; }
}

const HostedOps *hosted_ops(Obj *o)
{
	/* by its name: a copy of this library opened at another path has classes of its own */
	for(int i = 0; o && i < nhosted; i++) if(!strcmp(hosted[i].cls->name, o->cls->name)) return hosted[i].ops;
	return NULL;
}

/* A ProgID or "{CLSID}" as the registry knows it. */
static HRESULT class_from_name(const OLECHAR *name, GUID *clsid)
{
	char *u = utf8_from_w(name ? name : (const OLECHAR *)u"");
	HRESULT hr = REGDB_E_CLASSNOTREG;
	if(u[0] == '{') hr = guid_from_str(u, clsid) ? S_OK : CO_E_CLASSSTRING;
	else
		for(int i = 0; coclass_at(i); i++)
			if(coclass_at(i)->progid && !strcasecmp(coclass_at(i)->progid, u)) { *clsid = coclass_at(i)->clsid; hr = S_OK; break; }
	free(u);
	return hr;
}

/* ---- IRunnableCall: one Runnable (a global reference) handed to an apartment ---- */

typedef struct Job {
	Obj o;
	jobject r;
	int synch, done;
	jthrowable ex;
	struct Job *next;
} Job;

static HRESULT job_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Job *j = (Job *)o;
	if(slot != 3 || n < 2) return E_NOTIMPL;
	/* call(lockedRunnable, ignoreDispatch): runs the Runnable on the calling thread */
	jobject r = (jobject)(uintptr_t)arg_int(a[0]);
	JNIEnv *env = izm_env();
	jclass c = (*env)->GetObjectClass(env, r);
	(*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, c, "run", "()V"));
	(*env)->DeleteLocalRef(env, c);
	jthrowable ex = (*env)->ExceptionOccurred(env);
	if(ex)
	{
		if(j->synch) j->ex = (*env)->NewGlobalRef(env, ex), (*env)->ExceptionClear(env);
		else (*env)->ExceptionDescribe(env), (*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, ex);
		return DISP_E_EXCEPTION;
	}
	return S_OK;
}

static void job_destroy(Obj *o)
{
	Job *j = (Job *)o;
	JNIEnv *env = izm_env();
	if(j->r) (*env)->DeleteGlobalRef(env, j->r);
	if(j->ex) (*env)->DeleteGlobalRef(env, j->ex);
}

static const GUID *const job_iids[] = { &IID_IRunnableCall, NULL };
static const Class JobClass = { "IRunnableCall", job_iids, job_call, NULL, NULL, job_destroy, NULL };

static void job_run(Job *j)
{
	VARIANT a0 = { .vt = VT_UI8 }, a1 = { .vt = VT_BOOL };
	a0.ullVal = (uintptr_t)j->r;
	VARIANT *args[2] = { &a0, &a1 };
	obj_call(&j->o, &IID_IRunnableCall, 3, args, 2);
}

/* ---- apartments: a pthread running the Runnables queued to it ---- */

typedef struct Apt {
	pthread_t th;
	pthread_mutex_t mx;
	pthread_cond_t cv;
	Job *head, *tail;
	int stop;
} Apt;

static void *apt_main(void *p)
{
	Apt *a = p;
	izm_env();
	co_init_thread();
	pthread_mutex_lock(&a->mx);
	for(;;)
	{
		while(!a->head && !a->stop) pthread_cond_wait(&a->cv, &a->mx);
		Job *j = a->head;
		if(!j) break;
		a->head = j->next;
		if(!a->head) a->tail = NULL;
		pthread_mutex_unlock(&a->mx);
		job_run(j);
		pthread_mutex_lock(&a->mx);
		j->done = 1;
		pthread_cond_broadcast(&a->cv);
		obj_release(&j->o);
	}
	pthread_mutex_unlock(&a->mx);
	(*izm_jvm)->DetachCurrentThread(izm_jvm);
	pthread_mutex_destroy(&a->mx);
	pthread_cond_destroy(&a->cv);
	free(a);
	return NULL;
}

static Apt *apt_new(void)
{
	Apt *a = calloc(1, sizeof *a);
	pthread_mutex_init(&a->mx, NULL);
	pthread_condattr_t ca;
	pthread_condattr_init(&ca);
	pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
	pthread_cond_init(&a->cv, &ca);
	pthread_condattr_destroy(&ca);
	pthread_create(&a->th, NULL, apt_main, a);
	pthread_detach(a->th);
	return a;
}

/* Ends the thread once the jobs queued before have run. */
static void apt_stop(Apt *a)
{
	pthread_mutex_lock(&a->mx);
	a->stop = 1;
	pthread_cond_broadcast(&a->cv);
	pthread_mutex_unlock(&a->mx);
}

static pthread_once_t default_once = PTHREAD_ONCE_INIT;
static Apt *default_apt;
static void default_start(void) { default_apt = apt_new(); }

/* Runs r on the apartment: inline on its own thread, else queued; synch waits up to timeout ms (0: no limit). */
static void apt_call(JNIEnv *env, Apt *a, jobject r, int synch, int timeout)
{
	if(!r) { CJE_NULL(env, "Runnable"); return; }
	Job *j = (Job *)obj_new(&JobClass, sizeof(Job));
	j->r = (*env)->NewGlobalRef(env, r);
	j->synch = synch;
	if(pthread_equal(pthread_self(), a->th))
	{
		j->synch = 0;
		jclass c = (*env)->GetObjectClass(env, r);
		(*env)->CallVoidMethod(env, r, (*env)->GetMethodID(env, c, "run", "()V"));
		obj_release(&j->o);
		set_last_hr(S_OK);
		return;
	}
	HRESULT hr = S_OK;
	pthread_mutex_lock(&a->mx);
	if(synch) obj_addref(&j->o);
	if(a->tail) a->tail->next = j; else a->head = j;
	a->tail = j;
	pthread_cond_broadcast(&a->cv);
	if(synch)
	{
		struct timespec t;
		clock_gettime(CLOCK_MONOTONIC, &t);
		t.tv_sec += timeout / 1000;
		t.tv_nsec += (long)(timeout % 1000) * 1000000;
		if(t.tv_nsec >= 1000000000) { t.tv_sec++; t.tv_nsec -= 1000000000; }
		while(!j->done)
			if(timeout > 0 ? pthread_cond_timedwait(&a->cv, &a->mx, &t) == ETIMEDOUT : pthread_cond_wait(&a->cv, &a->mx) != 0) break;
		if(!j->done) hr = RPC_E_TIMEOUT;
	}
	pthread_mutex_unlock(&a->mx);
	if(synch)
	{
		if(j->ex) (*env)->Throw(env, j->ex);
		else check_hr(env, hr, "STA call");
		obj_release(&j->o);
	}
	set_last_hr(hr);
}

/* ---- AxCreator ---- */

typedef struct Creator {
	Obj o;
	Apt *own;		/* startNativeThread's thread; NULL: the process's default apartment */
	int timeout;
	uint64_t ctx;
	struct Site *hosted;	/* hostNew's sites, kept until finishHost */
} Creator;

static HRESULT site_new(Creator *cr, Obj **out);
static HRESULT creator_host(Creator *c, const OLECHAR *name, VARIANT *hwnd, VARIANT *out);
static HRESULT creator_finish(Creator *c, unsigned long hwnd);
static void creator_unhost(Creator *c);
static HRESULT doc_new(Creator *cr, unsigned long parent, int x, int y, int w, int h, Obj **out);

static Apt *creator_apt(Creator *c)
{
	if(c->own) return c->own;
	pthread_once(&default_once, default_start);
	return default_apt;
}

static HRESULT creator_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Creator *c = (Creator *)o;
	Obj *r;
	HRESULT hr;
	switch(slot)
	{
	case 7:		/* createAxCtl(out IAxCtlServer) */
		if(n < 1) return E_POINTER;
		hr = site_new(c, &r);
		return SUCCEEDED(hr) ? out_obj(a[0], r) : hr;
	case 8:		/* createDoc(hWndParent, x, y, w, h, out IOleDoc) */
		if(n < 6) return E_POINTER;
		hr = doc_new(c, (unsigned long)arg_int(a[0]), (int)arg_int(a[1]), (int)arg_int(a[2]), (int)arg_int(a[3]), (int)arg_int(a[4]), &r);
		return SUCCEEDED(hr) ? out_obj(a[5], r) : hr;
	case 9: return n < 1 ? E_POINTER : out_int(a[0], c->timeout);
	case 10: if(n < 1 || arg_int(a[0]) < 0) return E_INVALIDARG; c->timeout = (int)arg_int(a[0]); return S_OK;
	case 11:	/* hostNew(clsid, [in/out] hwnd, out control) */
		return n < 3 ? E_INVALIDARG : creator_host(c, arg_ptr(a[0]), a[1], a[2]);
	case 12:	/* hostNewCLSID([in/out] clsid, [in/out] hwnd, out control) */
		if(n < 3 || !arg_ptr(a[0])) return E_INVALIDARG;
		{
			char name[39];
			guid_to_str(arg_ptr(a[0]), name);
			OLECHAR *w = w_from_utf8(name);
			hr = creator_host(c, w, a[1], a[2]);
			free(w);
			return hr;
		}
	case 13: return n < 1 ? E_INVALIDARG : creator_finish(c, (unsigned long)arg_int(a[0]));	/* finishHost(hwnd) */
	case 14:	/* startNativeThread */
		if(!c->own) c->own = apt_new();
		return S_OK;
	case 15: return n < 1 ? E_POINTER : out_int(a[0], (int64_t)++c->ctx);
	case 16: return arg_int(a[0]) == (int64_t)c->ctx && c->ctx ? (c->ctx--, S_OK) : E_INVALIDARG;
	}
	return E_NOTIMPL;
}

static void creator_destroy(Obj *o)
{
	Creator *c = (Creator *)o;
	creator_unhost(c);
	if(c->own) apt_stop(c->own);
}

static const GUID *const creator_iids[] = { &IID_IAxCreator, NULL };
static const Class CreatorClass = { "AxCreator", creator_iids, creator_call, NULL, NULL, creator_destroy, NULL };

static Creator *creator_of(Obj *o)
{
	/* by its name: a copy of this library opened at another path has a class of its own */
	return o && !strcmp(o->cls->name, CreatorClass.name) ? (Creator *)o : NULL;
}

HRESULT ax_create_creator(const GUID *iid, Obj **out)
{
	Obj *o = obj_new(&CreatorClass, sizeof(Creator));
	o->clsid = &CLSID_AxCreator;
	HRESULT hr = obj_qi(o, iid, out);
	obj_release(o);
	return hr;
}

/* ---- IWinMSG: one window message as the listeners see it ---- */

typedef struct WinMsg {
	Obj o;
	int64_t v[7];		/* hwnd, message, wParam, lParam, time, x, y */
	int shift;
	VARIANT ret;
} WinMsg;

static HRESULT winmsg_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	WinMsg *m = (WinMsg *)o;
	if(n < 1) return E_POINTER;
	if(slot >= 7 && slot <= 13) return out_int(a[0], m->v[slot - 7]);
	if(slot == 14) return out_int(a[0], m->shift ? VARIANT_TRUE : VARIANT_FALSE);
	if(slot == 15) return out_var(a[0], &m->ret);
	if(slot == 16)
	{
		VARIANT *v = a[0] && a[0]->vt == VT_VARIANT ? a[0]->byref : a[0];
		var_clear(&m->ret);
		return v ? var_copy(&m->ret, var_deref(v)) : E_POINTER;
	}
	return E_NOTIMPL;
}

static void winmsg_destroy(Obj *o) { var_clear(&((WinMsg *)o)->ret); }

static const GUID *const winmsg_iids[] = { &IID_IWinMSG, &IID_IDispatch, NULL };
static const Class WinMsgClass = { "IWinMSG", winmsg_iids, winmsg_call, NULL, NULL, winmsg_destroy, NULL };

/* ---- ambient properties ---- */

typedef struct Site Site;
static const Member amb_members[] = {
	{ "AllowWindowlessActivation", 0x60020000, M_PROP }, { "BackColor", -701, M_PROP }, { "ForeColor", -704, M_PROP },
	{ "LocaleID", -705, M_PROP }, { "UserMode", -709, M_PROP }, { "DisplayAsDefault", -713, M_PROP },
	{ "Font", -703, M_PROP }, { "MessageReflect", -706, M_PROP }, { "ShowGrabHandles", -711, M_GET },
	{ "ShowHatching", -712, M_GET }, { "DocHostFlags", 0x60020012, M_PROP }, { "DocHostDoubleClickFlags", 0x60020014, M_PROP },
	{ "AllowContextMenu", 0x60020016, M_PROP }, { "AllowShowUI", 0x60020018, M_PROP }, { "OptionKeyPath", 0x6002001a, M_PROP },
	{ NULL, 0, 0 }
};
static const VARTYPE amb_vt[] = { VT_BOOL, VT_I4, VT_I4, VT_UI4, VT_BOOL, VT_BOOL, VT_DISPATCH, VT_BOOL, VT_BOOL, VT_BOOL,
	VT_UI4, VT_UI4, VT_BOOL, VT_BOOL, VT_BSTR };
#define NAMB 15

typedef struct Ambients {
	Obj o;
	Site *site;		/* not counted: the site clears it when it goes */
	VARIANT v[NAMB];
} Ambients;

static void site_ambient_changed(Site *s, int32_t dispid);

static HRESULT amb_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n, const int32_t *named, int nNamed, VARIANT *result)
{
	Ambients *am = (Ambients *)o;
	int i;
	for(i = 0; i < NAMB && amb_members[i].dispid != dispid; i++);
	if(i == NAMB) return DISP_E_MEMBERNOTFOUND;
	if(flags & 4)
	{
		if(!(amb_members[i].kind & M_PUT)) return DISP_E_MEMBERNOTFOUND;
		VARIANT v;
		HRESULT hr = disp_put_value(rgvarg, n, nNamed, amb_vt[i], &v);
		if(FAILED(hr)) return hr;
		var_clear(&am->v[i]);
		am->v[i] = v;
		if(am->site) site_ambient_changed(am->site, dispid);
		return S_OK;
	}
	/* ShowGrabHandles and ShowHatching also answer through a by-ref BOOL argument */
	if(n >= 1 && rgvarg[0].vt == (VT_BYREF | VT_BOOL) && rgvarg[0].byref) *(int16_t *)rgvarg[0].byref = am->v[i].boolVal;
	return result ? var_copy(result, &am->v[i]) : S_OK;
}

static void amb_destroy(Obj *o)
{
	Ambients *am = (Ambients *)o;
	for(int i = 0; i < NAMB; i++) var_clear(&am->v[i]);
}

static const GUID *const amb_iids[] = { &IID_IDispatch, NULL };
static const Class AmbClass = { "Ambients", amb_iids, NULL, amb_invoke, amb_members, amb_destroy, NULL };

static Ambients *amb_new(Site *s)
{
	Ambients *am = (Ambients *)obj_new(&AmbClass, sizeof(Ambients));
	am->site = s;
	for(int i = 0; i < NAMB; i++) am->v[i].vt = amb_vt[i];
	am->v[0].boolVal = VARIANT_TRUE;
	am->v[1].lVal = 0x00F0F0F0;		/* BackColor: light grey */
	am->v[3].ulVal = 0x0400;		/* LOCALE_USER_DEFAULT */
	am->v[4].boolVal = VARIANT_TRUE;
	am->v[7].boolVal = VARIANT_TRUE;
	am->v[12].boolVal = VARIANT_TRUE;
	am->v[14].bstrVal = bstr_from_utf8("");
	return am;
}

/* ---- IWinSurface: the window a control or document lives in ---- */

typedef struct Surface {
	Obj o;
	Creator *creator;
	Obj *inner;		/* the control or document */
	unsigned long parent, frame, win;	/* frame: child of parent, clips win */
	int x, y, w, h, clipped, cx, cy, cw, ch, visible;
	int hidden;		/* by the verb OLEIVERB_HIDE */
	ConnPoint cp;
} Surface;

struct Site {
	Surface s;
	Ambients *amb;
	int sel[32], nsel;
	Site *next;		/* in its creator's hosted list */
};

static void surf_apply(Surface *s)
{
	if(s->clipped)
	{
		xw_bounds(s->frame, s->x + s->cx, s->y + s->cy, s->cw, s->ch);
		xw_bounds(s->win, -s->cx, -s->cy, s->w, s->h);
	}
	else
	{
		xw_bounds(s->frame, s->x, s->y, s->w, s->h);
		xw_bounds(s->win, 0, 0, s->w, s->h);
	}
}

static void surf_xmsg(void *ctx, const XMsg *m);

static void surf_windows(Surface *s, unsigned long parent)
{
	s->parent = parent;
	s->frame = xw_create(parent, s->x, s->y, s->w, s->h, 0);
	s->win = xw_create(s->frame, 0, 0, s->w, s->h, 1);
	xw_on(s->win, surf_xmsg, s);
	xw_map(s->win, 1);
	if(s->visible) xw_map(s->frame, 1);
}

static void surf_detach(Surface *s)
{
	const HostedOps *ops = hosted_ops(s->inner);
	if(ops && ops->attach) ops->attach(s->inner, 0, NULL);
	if(s->inner) { rot_revoke(s->inner); obj_release(s->inner); }	/* a closed local-server object leaves the ROT */
	s->inner = NULL;
}

static void surf_destroy_windows(Surface *s)
{
	xw_on(s->win, NULL, NULL);
	xw_destroy(s->win);
	xw_destroy(s->frame);
	s->win = s->frame = 0;
}

static HRESULT surf_call(Surface *s, int slot, VARIANT **a, int n)
{
	switch(slot)
	{
	case 7:		/* setParent(hwnd), 0: detached */
		s->parent = (unsigned long)arg_int(a[0]);
		if(!s->parent) xw_map(s->frame, 0);
		xw_reparent(s->frame, s->parent, s->x, s->y);
		if(s->parent && s->visible && !s->hidden) xw_map(s->frame, 1);
		return S_OK;
	case 8:		/* destroy */
		surf_detach(s);
		surf_destroy_windows(s);
		return S_OK;
	case 9:		/* resize: fill the parent window, read once the server has done AWT's requests (its new bounds) */
		if(!s->frame) return S_OK;
		xw_awt_sync();
		if(!xw_size(s->parent, &s->w, &s->h)) return E_HANDLE;
		s->x = s->y = s->clipped = 0;
		surf_apply(s);
		return S_OK;
	case 10:
		if(n < 2) return E_INVALIDARG;
		s->w = (int)arg_int(a[0]); s->h = (int)arg_int(a[1]);
		surf_apply(s);
		return S_OK;
	case 11:
		if(n < 4) return E_INVALIDARG;
		s->x = (int)arg_int(a[0]); s->y = (int)arg_int(a[1]); s->w = (int)arg_int(a[2]); s->h = (int)arg_int(a[3]);
		s->clipped = 0;
		surf_apply(s);
		return S_OK;
	case 12:
		s->visible = arg_int(a[0]) != 0;
		xw_map(s->frame, s->visible && s->parent && !s->hidden);
		return S_OK;
	case 13: xw_focus(s->win); return S_OK;
	case 14:	/* clip(x, y, width, height, clipX, clipY, clipWidth, clipHeight) as JScrollProcessor passes them */
		if(n < 8) return E_INVALIDARG;
		s->x = (int)arg_int(a[0]); s->y = (int)arg_int(a[1]); s->w = (int)arg_int(a[2]); s->h = (int)arg_int(a[3]);
		s->cx = (int)arg_int(a[4]); s->cy = (int)arg_int(a[5]); s->cw = (int)arg_int(a[6]); s->ch = (int)arg_int(a[7]);
		s->clipped = 1;
		surf_apply(s);
		return S_OK;
	case 15: return n < 1 ? E_POINTER : out_int(a[0], (int64_t)(uintptr_t)s->inner);
	case 16: return n < 1 ? E_POINTER : out_int(a[0], (int64_t)s->frame);
	}
	return E_NOTIMPL;
}

static void surf_free(Surface *s)
{
	surf_detach(s);
	surf_destroy_windows(s);
	cp_free(&s->cp);
	if(s->creator) obj_release(&s->creator->o);
}

/* ---- CAxCtlServer: the control site ---- */

static int site_selected(Site *s, int msg)
{
	for(int i = 0; i < s->nsel; i++) if(s->sel[i] == msg) return 1;
	return 0;
}

/* Reports a message to the IInputMSG listeners; returns the reaction they set (0: the control processes it). */
static int site_fire(Site *s, int msg, int64_t wp, const XMsg *m)
{
	WinMsg *w = (WinMsg *)obj_new(&WinMsgClass, sizeof(WinMsg));
	w->v[0] = (int64_t)s->s.win;
	w->v[1] = msg;
	w->v[2] = wp;
	w->v[3] = ((int64_t)(m->y & 0xFFFF) << 16) | (m->x & 0xFFFF);
	w->v[4] = (int64_t)m->time;
	w->v[5] = m->x;
	w->v[6] = m->y;
	w->shift = m->shift;
	int32_t reaction = 0;
	VARIANT args[2];
	memset(args, 0, sizeof args);
	args[1].vt = VT_DISPATCH;		/* Invoke order: the message is the first parameter */
	args[1].punkVal = &w->o;
	args[0].vt = VT_BYREF | VT_I4;
	args[0].byref = &reaction;
	cp_fire(&s->s.o, &s->s.cp, 1, args, 2);
	obj_release(&w->o);
	return reaction;
}

/* Waits (up to a second) until AWT has (focused 1) or has not (0) a focused window: the focus manager's,
 * or (native) the X11 toolkit's own, which AWT's focus requests need. A window that takes the X keyboard
 * focus takes it from the AWT window, and gives it back: as on Windows, where the host hears of such a
 * change before the control tells of it, AWT's focus change comes first, then message 8 or 256. */
static void awt_focus_wait(int focused, int native)
{
	JNIEnv *env = izm_env();
	jclass k = (*env)->FindClass(env, native ? "sun/awt/X11/XKeyboardFocusManagerPeer" : "java/awt/KeyboardFocusManager");
	if(!k) { (*env)->ExceptionClear(env); return; }
	jmethodID cur = (*env)->GetStaticMethodID(env, k, native ? "getInstance" : "getCurrentKeyboardFocusManager",
		native ? "()Lsun/awt/X11/XKeyboardFocusManagerPeer;" : "()Ljava/awt/KeyboardFocusManager;");
	jmethodID fw = (*env)->GetMethodID(env, k, native ? "getCurrentFocusedWindow" : "getFocusedWindow", "()Ljava/awt/Window;");
	for(int i = 0; i < 100; i++)
	{
		jobject m = (*env)->CallStaticObjectMethod(env, k, cur), w = m ? (*env)->CallObjectMethod(env, m, fw) : NULL;
		(*env)->DeleteLocalRef(env, m);
		(*env)->DeleteLocalRef(env, w);
		if((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); break; }
		if((w != NULL) == focused) break;
		usleep(10000);
	}
	(*env)->DeleteLocalRef(env, k);
}

/* The Windows virtual-key code of an X keysym: letters as their capitals, digits and space as themselves, a few named keys; else 0. */
static int64_t vk_of(int ks)
{
	if(ks >= XK_a && ks <= XK_z) return ks - XK_a + 'A';
	if((ks >= XK_A && ks <= XK_Z) || (ks >= XK_0 && ks <= XK_9) || ks == XK_space) return ks;
	if(ks >= XK_Left && ks <= XK_Down) return ks - XK_Left + 0x25;		/* VK_LEFT, UP, RIGHT, DOWN */
	switch(ks)
	{
	case XK_BackSpace: return 8;
	case XK_Tab: case XK_ISO_Left_Tab: return 9;
	case XK_Return: return 13;
	case XK_Shift_L: case XK_Shift_R: return 0x10;
	case XK_Control_L: case XK_Control_R: return 0x11;
	case XK_Alt_L: case XK_Alt_R: return 0x12;
	case XK_Escape: return 27;
	}
	return 0;
}

static void site_xmsg(Site *s, Obj *inner, const XMsg *m)
{
	const HostedOps *ops = hosted_ops(inner);
	int msg = 0, reaction = 0;
	int64_t wp = 0;
	switch(m->kind)
	{
	case XM_KEYDOWN:
		if(m->keysym == XK_Tab || m->keysym == XK_ISO_Left_Tab)
		{
			/* Tab leaves the control: key-down 256 (Shift: backwards), always reported */
			xw_unfocus(s->s.win);
			awt_focus_wait(1, 1);
			site_fire(s, WM_KEYDOWN, 9, m);
			return;
		}
		if(!m->ch) return;
		msg = WM_CHAR;
		wp = m->ch;
		break;
	case XM_KEYUP: msg = WM_KEYUP; wp = vk_of(m->keysym); break;
	case XM_FOCUSIN:	/* the control took the keyboard focus (a click, or setFocus): message 8, always reported */
		awt_focus_wait(0, 0);
		site_fire(s, WM_KILLFOCUS, 0, m);
		return;
	case XM_BUTTONDOWN:
		xw_focus(s->s.win);	/* a click gives the control the keyboard focus */
		msg = m->button == 3 ? WM_RBUTTONDOWN : m->button == 2 ? WM_MBUTTONDOWN : WM_LBUTTONDOWN;
		wp = m->button == 3 ? 2 : m->button == 2 ? 16 : 1;
		break;
	case XM_BUTTONUP: msg = m->button == 3 ? WM_RBUTTONUP : m->button == 2 ? WM_MBUTTONUP : WM_LBUTTONUP; break;
	case XM_EXPOSE: if(ops && ops->input) ops->input(inner, m); return;
	default: return;
	}
	obj_lock(&s->s.o);
	int sel = site_selected(s, msg);
	obj_unlock(&s->s.o);
	if(sel) reaction = site_fire(s, msg, wp, m);
	/* 0: the control processes it; 1 dropped; 2 sent on to the parent (the host's window); 3 answered with the listener's value */
	if(reaction == 0 && ops && ops->input) ops->input(inner, m);
	else if(reaction == 2) xw_forward(s->s.win, s->s.parent, m);
}

static void site_ambient_changed(Site *s, int32_t dispid)
{
	const HostedOps *ops = hosted_ops(s->s.inner);
	if(ops && ops->ambient) ops->ambient(s->s.inner, dispid);
}

static HRESULT site_create(Site *s, unsigned long parent, const OLECHAR *name, const OLECHAR *licence)
{
	GUID clsid;
	Obj *ctl;
	HRESULT hr = class_from_name(name, &clsid);
	if(FAILED(hr)) return obj_fail(&s->s.o, &IID_IAxCtlServer, hr, NULL);
	Obj *f = NULL;
	if(licence && SUCCEEDED(DllGetClassObject(&clsid, &IID_IClassFactory2, (void **)&f)))
	{
		/* a licensed class: IClassFactory2::CreateInstanceLic(outer, reserved, riid, key, out) */
		BSTR key = bstr_alloc(licence, (uint32_t)wlen(licence));
		VARIANT outer = arg_make(VT_UNKNOWN, NULL), reserved = arg_make(VT_UNKNOWN, NULL), riid = arg_make(VT_CLSID, (void *)&IID_IUnknown),
			k = arg_make(VT_BSTR, key), out = arg_make(VT_BYREF | VT_UNKNOWN, &ctl);
		VARIANT *args[5] = { &outer, &reserved, &riid, &k, &out };
		hr = obj_call(f, &IID_IClassFactory2, 7, args, 5);
		bstr_free(key);
		obj_release(f);
	}
	else hr = co_create(&clsid, &IID_IUnknown, &ctl);
	if(FAILED(hr)) return obj_fail(&s->s.o, &IID_IAxCtlServer, hr, NULL);
	surf_detach(&s->s);
	surf_destroy_windows(&s->s);
	s->s.inner = ctl;
	xw_size(parent, &s->s.w, &s->s.h);
	s->s.x = s->s.y = s->s.clipped = s->s.hidden = 0;
	surf_windows(&s->s, parent);
	const HostedOps *ops = hosted_ops(ctl);
	if(ops && ops->attach) ops->attach(ctl, s->s.win, &s->amb->o);
	return S_OK;
}

static HRESULT site_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Site *s = (Site *)o;
	if(iid && guid_eq(iid, &IID_IConnectionPointContainer)) return cpc_call(o, &s->s.cp, 1, slot, a, n);
	if(slot < 17) return surf_call(&s->s, slot, a, n);
	const HostedOps *ops = hosted_ops(s->s.inner);
	switch(slot)
	{
	case 17: return n < 2 ? E_INVALIDARG : site_create(s, (unsigned long)arg_int(a[0]), arg_ptr(a[1]), NULL);
	case 18: return n < 3 ? E_INVALIDARG : site_create(s, (unsigned long)arg_int(a[0]), arg_ptr(a[1]), arg_ptr(a[2]));
	case 19:
		if(!s->s.inner) return E_UNEXPECTED;
		if(!ops || !ops->verb) return obj_fail(o, &IID_IAxCtlServer, OLEOBJ_E_NOVERBS, NULL);
		{
			HRESULT hr = ops->verb(s->s.inner, (int32_t)arg_int(a[0]));
			/* hidden, the site's frame goes too: the container's own painting shows; any other verb shows it again */
			if(SUCCEEDED(hr)) { s->s.hidden = arg_int(a[0]) == -3; xw_map(s->s.frame, s->s.visible && s->s.parent && !s->s.hidden); }
			return hr;
		}
	case 20: obj_addref(&s->amb->o); return out_obj(a[0], &s->amb->o);
	case 21:
		if(s->s.inner) obj_addref(s->s.inner);
		return out_obj(a[0], s->s.inner);
	case 22: return n < 1 ? E_POINTER : out_int(a[0], (int64_t)(uintptr_t)o);
	case 23:
		if(n < 2) return E_INVALIDARG;
		{
			int msg = (int)arg_int(a[0]), i;
			for(i = 0; i < s->nsel && s->sel[i] != msg; i++);
			if(arg_int(a[1]) && i == s->nsel && s->nsel < 32) s->sel[s->nsel++] = msg;
			else if(!arg_int(a[1]) && i < s->nsel) s->sel[i] = s->sel[--s->nsel];
		}
		return S_OK;
	case 24: return n < 2 ? E_POINTER : out_int(a[1], site_selected(s, (int)arg_int(a[0])) ? VARIANT_TRUE : VARIANT_FALSE);
	}
	return E_NOTIMPL;
}

static void site_destroy(Obj *o)
{
	Site *s = (Site *)o;
	surf_free(&s->s);
	s->amb->site = NULL;
	obj_release(&s->amb->o);
}

static const GUID *const site_iids[] = { &IID_IAxCtlServer, &IID_IWinSurface, &IID_IConnectionPointContainer, NULL };
static const Class SiteClass = { "CAxCtlServer", site_iids, site_call, NULL, NULL, site_destroy, NULL };

static HRESULT site_new(Creator *cr, Obj **out)
{
	Site *s = (Site *)obj_new(&SiteClass, sizeof(Site));
	s->s.o.clsid = &CLSID_CAxCtlServer;
	s->s.cp.iid = &DIID_IInputMSG;
	if(cr) { obj_addref(&cr->o); s->s.creator = cr; }
	s->amb = amb_new(s);
	*out = &s->s.o;
	return S_OK;
}

/* hostNew: a control in a new window, a child of *hwnd, whose handle goes back in *hwnd; the creator keeps it. */
static HRESULT creator_host(Creator *c, const OLECHAR *name, VARIANT *hwnd, VARIANT *out)
{
	uint32_t *h = arg_ptr(hwnd);
	if(!h || !*h) return obj_fail(&c->o, &IID_IAxCreator, E_INVALIDARG, "A parent window is needed");
	Obj *o;
	site_new(NULL, &o);
	Site *s = (Site *)o;
	HRESULT hr = site_create(s, *h, name, NULL);
	if(FAILED(hr)) { obj_release(o); return hr; }
	s->s.visible = 1;
	xw_map(s->s.frame, 1);
	*h = (uint32_t)s->s.frame;
	s->next = c->hosted;
	c->hosted = s;
	obj_addref(s->s.inner);
	return out_obj(out, s->s.inner);
}

/* finishHost: destroys a window of hostNew with its control. */
static HRESULT creator_finish(Creator *c, unsigned long hwnd)
{
	for(Site **p = &c->hosted; *p; p = &(*p)->next)
		if((*p)->s.frame == hwnd)
		{
			Site *s = *p;
			*p = s->next;
			obj_release(&s->s.o);
			return S_OK;
		}
	return obj_fail(&c->o, &IID_IAxCreator, E_HANDLE, NULL);
}

static void creator_unhost(Creator *c)
{
	while(c->hosted) creator_finish(c, c->hosted->s.frame);
}

HRESULT ax_create_site(const GUID *iid, Obj **out)
{
	Obj *o;
	site_new(NULL, &o);
	HRESULT hr = obj_qi(o, iid, out);
	obj_release(o);
	return hr;
}

/* ---- OleDoc: the document site ---- */

typedef struct Doc {
	Surface s;
	Obj *target;		/* set by setOleCommandTarget, else the document's own */
	int toolbars, menuMode, active, appActive;
	GUID server;
	int hasServer;
} Doc;

static void doc_fire_activate(Doc *d)
{
	VARIANT a = { .vt = VT_BOOL };
	a.boolVal = VARIANT_TRUE;
	cp_fire(&d->s.o, &d->s.cp, 5, &a, 1);
}

static void doc_xmsg(Doc *d, Obj *inner, const XMsg *m)
{
	const HostedOps *ops = hosted_ops(inner);
	if(m->kind == XM_BUTTONDOWN && inner)
	{
		/* a click activates the document itself: onActivate, and the host activates it (the keyboard focus stays with the host's window: the document takes no keys) */
		doc_fire_activate(d);
	}
	else if(ops && ops->input) ops->input(inner, m);
}

static HRESULT doc_load(Doc *d, const GUID *clsid)
{
	Obj *doc;
	HRESULT hr = co_create(clsid, &IID_IUnknown, &doc);
	if(FAILED(hr)) return obj_fail(&d->s.o, &IID_IOleDoc, hr, NULL);
	surf_detach(&d->s);
	d->s.inner = doc;
	d->server = *clsid;
	d->hasServer = 1;
	const HostedOps *ops = hosted_ops(doc);
	if(ops && ops->attach) ops->attach(doc, d->s.win, NULL);
	return S_OK;
}

static HRESULT doc_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Doc *d = (Doc *)o;
	if(iid && guid_eq(iid, &IID_IConnectionPointContainer)) return cpc_call(o, &d->s.cp, 1, slot, a, n);
	if(slot < 17) return surf_call(&d->s, slot, a, n);
	const HostedOps *ops = hosted_ops(d->s.inner);
	HRESULT hr;
	GUID clsid;
	Obj *r = NULL;
	switch(slot)
	{
	case 17:
		if(d->target) { obj_addref(d->target); r = d->target; }
		else if(d->s.inner) obj_qi(d->s.inner, &IID_IOleCommandTarget, &r);
		return out_obj(a[0], r);
	case 18:
		r = arg_ptr(a[0]);
		if(r) obj_addref(r);
		if(d->target) obj_release(d->target);
		d->target = r;
		return S_OK;
	case 19:	/* createNew(server) */
		hr = class_from_name(arg_ptr(a[0]), &clsid);
		if(FAILED(hr)) return obj_fail(o, &IID_IOleDoc, hr, NULL);
		hr = doc_load(d, &clsid);
		if(SUCCEEDED(hr)) doc_fire_activate(d);
		return hr;
	case 20: d->active = 0; return S_OK;
	case 21:	/* open(path, flag, server): the server named, else the one in use, else the file type's */
	{
		if(n < 1 || !arg_ptr(a[0])) return E_INVALIDARG;
		char *path = utf8_from_w(arg_ptr(a[0]));
		hr = S_OK;
		if(n >= 3 && arg_ptr(a[2]) && *(OLECHAR *)arg_ptr(a[2])) hr = class_from_name(arg_ptr(a[2]), &clsid);
		else if(d->hasServer) clsid = d->server;
		else
		{
			char key[256], progid[256];
			const char *dot = strrchr(path, '.');
			snprintf(key, sizeof key, "%s", dot ? dot : ".");
			hr = reg_get_str(HKEY_CLASSES_ROOT, key, NULL, progid, sizeof progid) ? REGDB_E_CLASSNOTREG : S_OK;
			if(SUCCEEDED(hr))
			{
				OLECHAR *w = w_from_utf8(progid);
				hr = class_from_name(w, &clsid);
				free(w);
			}
		}
		if(SUCCEEDED(hr) && (!d->s.inner || !d->hasServer || !guid_eq(&clsid, &d->server))) hr = doc_load(d, &clsid);
		else if(FAILED(hr)) obj_fail(o, &IID_IOleDoc, hr, NULL);
		ops = hosted_ops(d->s.inner);
		if(SUCCEEDED(hr)) hr = ops && ops->open ? ops->open(d->s.inner, path) : E_NOTIMPL;
		free(path);
		if(SUCCEEDED(hr)) doc_fire_activate(d);
		return hr;
	}
	case 22: surf_detach(&d->s); xw_draw(d->s.win, 0xFFFFFF, NULL); return S_OK;	/* open uses its server again */
	case 23: d->toolbars = arg_int(a[0]) != 0; return S_OK;
	case 24: return out_int(a[0], d->toolbars ? VARIANT_TRUE : VARIANT_FALSE);
	case 25:	/* activate: the host's request, so no onActivate back; nothing to activate without a document */
		d->active = d->s.inner != NULL;
		return S_OK;
	case 26:
		if(!d->s.inner) return obj_fail(o, &IID_IOleDoc, OLE_E_BLANK, "No document");
		hr = obj_qi(d->s.inner, &IID_IDispatch, &r);
		return SUCCEEDED(hr) ? out_obj(a[0], r) : hr;
	case 27:	/* save(path, remember); "" saves to its own file */
	{
		if(!d->s.inner) return obj_fail(o, &IID_IOleDoc, OLE_E_BLANK, "No document");
		char *path = n >= 1 && arg_ptr(a[0]) && *(OLECHAR *)arg_ptr(a[0]) ? utf8_from_w(arg_ptr(a[0])) : NULL;
		hr = ops && ops->save ? ops->save(d->s.inner, path, n >= 2 && arg_int(a[1])) : E_NOTIMPL;
		free(path);
		return hr;
	}
	case 28: return out_int(a[0], d->menuMode);
	case 29: d->menuMode = (int)arg_int(a[0]); return S_OK;
	case 30: d->appActive = arg_int(a[0]) != 0; if(!d->appActive) d->active = 0; return S_OK;
	case 31: return out_int(a[0], (int64_t)(uintptr_t)o);
	}
	return E_NOTIMPL;
}

static void doc_destroy(Obj *o)
{
	Doc *d = (Doc *)o;
	surf_free(&d->s);
	if(d->target) obj_release(d->target);
}

static const GUID *const doc_iids[] = { &IID_IOleDoc, &IID_IWinSurface, &IID_IConnectionPointContainer, NULL };
static const Class DocClass = { "OleDoc", doc_iids, doc_call, NULL, NULL, doc_destroy, NULL };

static HRESULT doc_new(Creator *cr, unsigned long parent, int x, int y, int w, int h, Obj **out)
{
	Doc *d = (Doc *)obj_new(&DocClass, sizeof(Doc));
	d->s.o.clsid = &CLSID_OleDoc;
	d->s.cp.iid = &DIID_ICallbackSupport;
	if(cr) { obj_addref(&cr->o); d->s.creator = cr; }
	d->s.w = w; d->s.h = h;		/* at (0, 0) of its parent: x, y are where the component lies in its container */
	if(parent) surf_windows(&d->s, parent);
	*out = &d->s.o;
	return S_OK;
}

HRESULT ax_create_doc(const GUID *iid, Obj **out)
{
	Obj *o;
	doc_new(NULL, 0, 0, 0, 0, 0, &o);
	HRESULT hr = obj_qi(o, iid, out);
	obj_release(o);
	return hr;
}

/* The reader holds s meanwhile (xw_on); the control or document is held too: destroy() or close() may let it go. */
static void surf_xmsg(void *ctx, const XMsg *m)
{
	Surface *s = ctx;
	obj_lock(&s->o);
	Obj *inner = s->inner;
	if(inner) obj_addref(inner);
	obj_unlock(&s->o);
	if(s->o.cls == &SiteClass) site_xmsg((Site *)s, inner, m);
	else doc_xmsg((Doc *)s, inner, m);
	if(inner) obj_release(inner);
}

/* ---- natives ---- */

#define OBJ(p) ((Obj *)(uintptr_t)(p))

JNIEXPORT jlong JNICALL Java_com_obtenex_axjni_WinSurfaceWrap_jniCreateAx(JNIEnv *env, jclass c)
{
	Obj *o;
	ax_create_creator(&IID_IAxCreator, &o);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)o;
}

JNIEXPORT void JNICALL Java_com_obtenex_axjni_STACaller_jniCall(JNIEnv *env, jclass c, jobject r, jlong ptr, jboolean synch)
{
	Creator *cr = creator_of(OBJ(ptr));
	if(!cr) { check_hr(env, ptr ? E_NOINTERFACE : E_POINTER, "STACaller"); return; }
	apt_call(env, creator_apt(cr), r, synch, cr->timeout);
}

JNIEXPORT void JNICALL Java_com_obtenex_axjni_WinSurfaceWrap_jniCall(JNIEnv *env, jclass c, jobject r, jlong ptr)
{
	Obj *o = OBJ(ptr);
	if(!o || (strcmp(o->cls->name, SiteClass.name) && strcmp(o->cls->name, DocClass.name))) { check_hr(env, o ? E_NOINTERFACE : E_POINTER, "IWinSurface"); return; }
	Creator *cr = ((Surface *)o)->creator;
	Apt *a = cr ? creator_apt(cr) : (pthread_once(&default_once, default_start), default_apt);
	apt_call(env, a, r, 1, cr ? cr->timeout : 0);
}

/* The AxCreator of a library's class object: name NULL is the library Dll.loadLibrary loaded last. */
JNIEXPORT jlong JNICALL Java_com_obtenex_axjni_STACaller_newAxCreatorFromLibrary(JNIEnv *env, jclass c, jstring name)
{
	char *path = utf8_from_jstr(env, name);
	void *h = path ? dlopen(path, RTLD_NOW) : izm_last_library();
	free(path);
	if(!h) { throw_cje(env, name ? dlerror() : "No library loaded", "STACaller", HRESULT_FROM_WIN32(126), 1); set_last_hr(HRESULT_FROM_WIN32(126)); return 0; }
	HRESULT (*get)(const GUID *, const GUID *, void **) = (HRESULT (*)(const GUID *, const GUID *, void **))dlsym(h, "DllGetClassObject");
	if(!get) { check_hr(env, HRESULT_FROM_WIN32(127), "STACaller"); return 0; }
	Obj *f = NULL, *r = NULL;
	HRESULT hr = get(&CLSID_AxCreator, &IID_IClassFactory, (void **)&f);
	if(SUCCEEDED(hr))
	{
		/* IClassFactory::CreateInstance(outer, riid, out) */
		VARIANT outer = { .vt = VT_UNKNOWN }, riid = { .vt = VT_BYREF | VT_CLSID }, out = { .vt = VT_BYREF | VT_UNKNOWN };
		riid.byref = (void *)&IID_IAxCreator;
		out.byref = &r;
		VARIANT *args[3] = { &outer, &riid, &out };
		hr = obj_call(f, &IID_IClassFactory, 3, args, 3);
		obj_release(f);
	}
	if(check_hr(env, hr, "STACaller")) return 0;
	return (jlong)(uintptr_t)r;
}

JNIEXPORT jobjectArray JNICALL Java_com_obtenex_axjni_ActiveX_jniGetVerbs(JNIEnv *env, jclass c, jlong ptr)
{
	Obj *o = OBJ(ptr);
	if(!o) { CJE_NULL(env, "getVerbs"); return NULL; }
	const HostedOps *ops = hosted_ops(o);
	if(!ops || !ops->nverbs) { check_hr(env, OLEOBJ_E_NOVERBS, o->cls->name); return NULL; }
	jclass vc = (*env)->FindClass(env, "com/obtenex/axjni/OleVerb");
	jmethodID ctor = (*env)->GetMethodID(env, vc, "<init>", "(ILjava/lang/String;II)V");
	jobjectArray r = (*env)->NewObjectArray(env, ops->nverbs, vc, NULL);
	for(int i = 0; i < ops->nverbs; i++)
	{
		const OleVerbDef *v = &ops->verbs[i];
		jstring s = (*env)->NewStringUTF(env, v->name);
		jobject ov = (*env)->NewObject(env, vc, ctor, (jint)v->id, s, (jint)v->flags, (jint)v->attrs);
		(*env)->SetObjectArrayElement(env, r, i, ov);
		(*env)->DeleteLocalRef(env, ov);
		(*env)->DeleteLocalRef(env, s);
	}
	set_last_hr(S_OK);
	return r;
}


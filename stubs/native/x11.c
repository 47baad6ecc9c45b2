/*
 * STAND-IN: windows for the stand-in of the bridge's native half (libizmjnicom64) on Linux/X11.
 * A component's window handle is its X11 window, found through JAWT (libjawt is opened at run time
 * from java.home/lib, never linked); hosted controls and documents get X11 child windows of it on a
 * display connection of their own, whose events (keys, mouse, focus, exposure) a thread here reads.
 * Not the product's native library; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <dlfcn.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>
#include <X11/keysym.h>
#include <jawt.h>
#include <jawt_md.h>

/* ---- window handles of AWT components (NativeSurfaceHelper) ---- */

static JAWT awt;
static int awt_state;		/* 0 not tried, 1 ready, -1 failed */
static Display *awt_dpy;	/* AWT's own connection, as JAWT gives it with a window */

static int jawt_ready(JNIEnv *env)
{
	if(awt_state) return awt_state > 0;
	awt_state = -1;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring home = (*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, "java.home"));
	char *h = utf8_from_jstr(env, home), path[4096];
	snprintf(path, sizeof path, "%s/lib/libjawt.so", h ? h : "");
	free(h);
	void *lib = dlopen(path, RTLD_NOW);
	jboolean (JNICALL *get)(JNIEnv *, JAWT *) = lib ? (jboolean (JNICALL *)(JNIEnv *, JAWT *))dlsym(lib, "JAWT_GetAWT") : NULL;
	awt.version = JAWT_VERSION_9;
	if(get && get(env, &awt)) awt_state = 1;
	return awt_state > 0;
}

static jboolean comp_bool(JNIEnv *env, jobject c, const char *name)
{
	jclass cls = (*env)->FindClass(env, "java/awt/Component");
	return (*env)->CallBooleanMethod(env, c, (*env)->GetMethodID(env, cls, name, "()Z"));
}

JNIEXPORT jlong JNICALL Java_com_obtenex_win_NativeSurfaceHelper_getComponentHWND(JNIEnv *env, jclass c, jobject comp)
{
	/* JAWT crashes the JVM on lightweight components: they and undisplayable ones have no window. */
	if(!comp || comp_bool(env, comp, "isLightweight") || !comp_bool(env, comp, "isDisplayable")) return 0;
	if(!jawt_ready(env)) return 0;
	jlong hwnd = 0;
	JAWT_DrawingSurface *ds = awt.GetDrawingSurface(env, comp);
	if(!ds) return 0;
	if(!(ds->Lock(ds) & JAWT_LOCK_ERROR))
	{
		JAWT_DrawingSurfaceInfo *dsi = ds->GetDrawingSurfaceInfo(ds);
		if(dsi)
		{
			hwnd = (jlong)((JAWT_X11DrawingSurfaceInfo *)dsi->platformInfo)->drawable;
			awt_dpy = ((JAWT_X11DrawingSurfaceInfo *)dsi->platformInfo)->display;
			ds->FreeDrawingSurfaceInfo(dsi);
		}
		ds->Unlock(ds);
	}
	awt.FreeDrawingSurface(ds);
	return hwnd;
}

/* Returns once the X server has done the requests AWT made so far (AWT sends them late), so that the
 * stand-in's own connection reads their outcome, such as a component's new size. */
void xw_awt_sync(void)
{
	JNIEnv *env = izm_env();
	if(!awt_dpy || !jawt_ready(env)) return;
	awt.Lock(env);
	XSync(awt_dpy, False);
	awt.Unlock(env);
}

/* ---- the stand-in's own display connection ---- */

static pthread_mutex_t xmx;
static pthread_once_t xonce = PTHREAD_ONCE_INIT;
static Display *dpy;
typedef struct { Window w; void (*fn)(void *, const XMsg *); void *ctx; Window prevFocus; } XHandler;
static XHandler *xh;
static int nxh;

static void *x_loop(void *unused);

static void x_init(void)
{
	pthread_mutexattr_t a;
	pthread_mutexattr_init(&a);
	pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&xmx, &a);
	dpy = XOpenDisplay(NULL);
	if(dpy)
	{
		pthread_t t;
		pthread_create(&t, NULL, x_loop, NULL);
		pthread_detach(t);
	}
}

static Display *x_lock(void)
{
	pthread_once(&xonce, x_init);
	pthread_mutex_lock(&xmx);
	return dpy;
}

static void x_unlock(void)
{
	if(dpy) XFlush(dpy);
	pthread_mutex_unlock(&xmx);
}

static XHandler *x_find(Window w)
{
	for(int i = 0; i < nxh; i++) if(xh[i].w == w) return &xh[i];
	return NULL;
}

/* Reads the display's events and hands them to the handler of their window, outside the lock,
 * holding a reference to the handler's object meanwhile (taken under the lock; none to an object being freed). */
static void *x_loop(void *unused)
{
	for(;;)
	{
		XEvent e;
		XMsg m;
		void (*fn)(void *, const XMsg *) = NULL;
		void *ctx = NULL;
		pthread_mutex_lock(&xmx);
		int have = XPending(dpy) > 0;
		if(have)
		{
			XNextEvent(dpy, &e);
			memset(&m, 0, sizeof m);
			m.win = e.xany.window;
			switch(e.type)
			{
			case KeyPress: case KeyRelease:
			{
				char buf[8];
				KeySym ks;
				int n = XLookupString(&e.xkey, buf, sizeof buf, &ks, NULL);
				m.kind = e.type == KeyPress ? XM_KEYDOWN : XM_KEYUP;
				m.keysym = (int)ks;
				m.ch = n > 0 ? (unsigned char)buf[0] : 0;
				m.x = e.xkey.x; m.y = e.xkey.y;
				m.shift = (e.xkey.state & ShiftMask) != 0;
				m.time = e.xkey.time;
				break;
			}
			case ButtonPress: case ButtonRelease:
				m.kind = e.type == ButtonPress ? XM_BUTTONDOWN : XM_BUTTONUP;
				m.button = (int)e.xbutton.button;
				m.x = e.xbutton.x; m.y = e.xbutton.y;
				m.shift = (e.xbutton.state & ShiftMask) != 0;
				m.time = e.xbutton.time;
				break;
			case Expose: m.kind = e.xexpose.count == 0 ? XM_EXPOSE : 0; break;
			case FocusIn: case FocusOut:	/* the window's own focus changes, not the pointer's or a grab's */
				if(e.xfocus.detail != NotifyPointer && e.xfocus.mode == NotifyNormal) m.kind = e.type == FocusIn ? XM_FOCUSIN : XM_FOCUSOUT;
				break;
			}
			XHandler *h = m.kind ? x_find(e.xany.window) : NULL;
			if(h && obj_tryaddref(h->ctx)) { fn = h->fn; ctx = h->ctx; }
		}
		pthread_mutex_unlock(&xmx);
		if(!have) { usleep(5000); continue; }
		if(fn)
		{
			fn(ctx, &m);
			obj_release(ctx);
		}
	}
	return NULL;
}

unsigned long xw_create(unsigned long parent, int x, int y, int w, int h, int input)
{
	Display *d = x_lock();
	Window r = 0;
	if(d)
	{
		if(!parent) parent = DefaultRootWindow(d);
		r = XCreateSimpleWindow(d, parent, x, y, w > 0 ? w : 1, h > 0 ? h : 1, 0, 0, WhitePixel(d, DefaultScreen(d)));
		if(input) XSelectInput(d, r, ExposureMask | KeyPressMask | KeyReleaseMask | ButtonPressMask | ButtonReleaseMask | FocusChangeMask);
	}
	x_unlock();
	return r;
}

void xw_on(unsigned long w, void (*fn)(void *ctx, const XMsg *m), void *ctx)
{
	x_lock();
	XHandler *h = x_find(w);
	if(!h && fn)
	{
		xh = realloc(xh, (nxh + 1) * sizeof *xh);
		h = &xh[nxh++];
		memset(h, 0, sizeof *h);
	}
	if(fn) { h->w = w; h->fn = fn; h->ctx = ctx; }
	else if(h) *h = xh[--nxh];
	x_unlock();
}

void xw_destroy(unsigned long w)
{
	if(!w) return;
	xw_on(w, NULL, NULL);
	Display *d = x_lock();
	if(d) XDestroyWindow(d, w);
	x_unlock();
}

void xw_map(unsigned long w, int on)
{
	Display *d = x_lock();
	if(d && w) { if(on) XMapWindow(d, w); else XUnmapWindow(d, w); }
	x_unlock();
}

void xw_bounds(unsigned long w, int x, int y, int cx, int cy)
{
	Display *d = x_lock();
	if(d && w) XMoveResizeWindow(d, w, x, y, cx > 0 ? cx : 1, cy > 0 ? cy : 1);
	x_unlock();
}

void xw_reparent(unsigned long w, unsigned long parent, int x, int y)
{
	Display *d = x_lock();
	/* synchronous: a window detached from an AWT parent must be off it before AWT destroys that parent */
	if(d && w) { XReparentWindow(d, w, parent ? parent : DefaultRootWindow(d), x, y); XSync(d, False); }
	x_unlock();
}

int xw_size(unsigned long w, int *cx, int *cy)
{
	Display *d = x_lock();
	Window root;
	int x, y;
	unsigned int ww = 0, hh = 0, bw, depth;
	int ok = d && w && XGetGeometry(d, w, &root, &x, &y, &ww, &hh, &bw, &depth);
	x_unlock();
	*cx = (int)ww;
	*cy = (int)hh;
	return ok;
}

/* Gives w the keyboard focus, keeping the window that had it for xw_unfocus. */
void xw_focus(unsigned long w)
{
	Display *d = x_lock();
	if(d && w)
	{
		Window prev;
		int rev;
		XGetInputFocus(d, &prev, &rev);
		XHandler *h = x_find(w);
		if(h && prev != w) h->prevFocus = prev;
		XSetInputFocus(d, w, RevertToParent, CurrentTime);
	}
	x_unlock();
}

/* Gives the focus back to the window that had it before xw_focus(w), if w still has it. */
void xw_unfocus(unsigned long w)
{
	Display *d = x_lock();
	if(d && w)
	{
		Window cur;
		int rev;
		XGetInputFocus(d, &cur, &rev);
		XHandler *h = x_find(w);
		if(cur == w && h && h->prevFocus > PointerRoot) XSetInputFocus(d, h->prevFocus, RevertToParent, CurrentTime);
	}
	x_unlock();
}

/* Sends a key or button message of window w on to window to (the host's) as the X event it came as, at the same place. */
void xw_forward(unsigned long w, unsigned long to, const XMsg *m)
{
	Display *d = x_lock();
	XEvent e;
	Window child;
	memset(&e, 0, sizeof e);
	if(d && w && to && XTranslateCoordinates(d, w, to, m->x, m->y, &e.xkey.x, &e.xkey.y, &child))
	{
		XTranslateCoordinates(d, w, DefaultRootWindow(d), m->x, m->y, &e.xkey.x_root, &e.xkey.y_root, &child);
		int key = m->kind == XM_KEYDOWN || m->kind == XM_KEYUP;
		e.type = m->kind == XM_KEYDOWN ? KeyPress : m->kind == XM_KEYUP ? KeyRelease : m->kind == XM_BUTTONDOWN ? ButtonPress : ButtonRelease;
		e.xkey.window = to;
		e.xkey.root = DefaultRootWindow(d);
		e.xkey.time = m->time;
		e.xkey.state = (m->shift ? ShiftMask : 0) | (m->kind == XM_BUTTONUP ? Button1Mask << (m->button - 1) : 0);
		e.xkey.same_screen = True;
		if(key) e.xkey.keycode = XKeysymToKeycode(d, (KeySym)m->keysym);
		else e.xbutton.button = (unsigned int)m->button;
		XSendEvent(d, to, False, 0, &e);	/* no mask: to the client that made the window */
	}
	x_unlock();
}

static XFontStruct *ufont;	/* the ISO 10646 face of "fixed", if the server has it; else the GC's own (Latin-1) */
static int ufont_tried;

/* Fills w with an OLE_COLOR (0x00BBGGRR) and writes text (UTF-16) in it as its characters, line by line. */
void xw_draw(unsigned long w, uint32_t color, const OLECHAR *u)
{
	Display *d = x_lock();
	if(d && w)
	{
		if(!ufont_tried) { ufont_tried = 1; ufont = XLoadQueryFont(d, "-misc-fixed-medium-r-semicondensed--13-120-75-75-c-60-iso10646-1"); }
		unsigned long px = ((color & 0xFF) << 16) | (color & 0xFF00) | ((color >> 16) & 0xFF);
		int cx, cy;
		xw_size(w, &cx, &cy);
		GC gc = XCreateGC(d, w, 0, NULL);
		XSetWindowBackground(d, w, px);
		XSetForeground(d, gc, px);
		XFillRectangle(d, w, gc, 0, 0, cx, cy);
		XSetForeground(d, gc, (px & 0xFF00) > 0x8000 ? BlackPixel(d, DefaultScreen(d)) : WhitePixel(d, DefaultScreen(d)));
		if(ufont) XSetFont(d, gc, ufont->fid);
		size_t len = wlen(u), i, j;
		XChar2b *c = malloc((len + 1) * sizeof *c);
		for(i = 0; i < len; i++) { c[i].byte1 = (unsigned char)(u[i] >> 8); c[i].byte2 = (unsigned char)u[i]; }
		int y = 14;
		for(i = 0; i < len; i = j + 1, y += 14)
		{
			for(j = i; j < len && u[j] != '\n'; j++);
			XDrawString16(d, w, gc, 4, y, c + i, (int)(j - i));
		}
		free(c);
		XFreeGC(d, gc);
	}
	x_unlock();
}

static Window x_parent(Display *d, Window w)
{
	Window root, parent = 0, *kids = NULL;
	unsigned int n;
	if(!XQueryTree(d, w, &root, &parent, &kids, &n)) return 0;
	if(kids) XFree(kids);
	return parent == root ? 0 : parent;
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_win_NativeSurfaceHelper_isChildHWND(JNIEnv *env, jclass c, jlong parent, jlong hwnd)
{
	Display *d = x_lock();
	int r = 0;
	if(d && parent && hwnd)
		for(Window w = x_parent(d, (Window)hwnd); w && !r; w = x_parent(d, w))
			r = w == (Window)parent;
	x_unlock();
	return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_win_NativeSurfaceHelper_getFocusOwnerHWND(JNIEnv *env, jclass c)
{
	Display *d = x_lock();
	Window w = 0;
	int rev;
	if(d) XGetInputFocus(d, &w, &rev);
	x_unlock();
	return w > PointerRoot ? (jlong)w : 0;
}

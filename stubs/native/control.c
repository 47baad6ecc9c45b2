/*
 * STAND-IN: "StandIn.Control", the stand-in for any third-party ActiveX control, hosted by the
 * stand-in's control site (ax.c) in an X11 child window: IDispatch Text (keys typed into its window
 * are appended), BackColor (from the ambient BackColor, fills its window), Visible; the standard
 * verbs 0, -1, -3, -4, -5. Licensed on this machine: its factory answers IClassFactory2 and refuses
 * every runtime key. Not the product's native library; see README.md.
 */
#include "izm.h"
#include <stdlib.h>

#define OLEOBJ_E_INVALIDVERB ((HRESULT)0x80040181)
enum { DISPID_TEXT = -517, DISPID_BACKCOLOR = -501, DISPID_VISIBLE = 1, DISPID_AMBIENT_BACKCOLOR = -701 };

static const GUID CLSID_StandInControl = GUID_J(0x5A1D0C01, 0x7E3B, 0x4C2A);

typedef struct Control {
	Obj o;
	BSTR text;
	int32_t back;
	int shown, uiActive;
	unsigned long win;
	Obj *amb;
} Control;

static void ctl_draw(Control *c)
{
	xw_draw(c->win, (uint32_t)c->back, c->text);
}

static void ctl_read_ambient(Control *c)
{
	VARIANT r;
	var_init(&r);
	if(c->amb && SUCCEEDED(obj_invoke(c->amb, DISPID_AMBIENT_BACKCOLOR, 2, NULL, 0, NULL, 0, &r))
		&& SUCCEEDED(var_change_type(&r, &r, VT_I4)))
		c->back = r.lVal;
	var_clear(&r);
}

static const Member ctl_members[] = {
	{ "Text", DISPID_TEXT, M_PROP }, { "BackColor", DISPID_BACKCOLOR, M_PROP }, { "Visible", DISPID_VISIBLE, M_GET }, { NULL, 0, 0 }
};

static HRESULT ctl_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n, const int32_t *named, int nNamed, VARIANT *result)
{
	Control *c = (Control *)o;
	VARIANT v;
	HRESULT hr;
	int put = (flags & 4) != 0;
	switch(dispid)
	{
	case DISPID_TEXT:
		if(!put) { if(result) { result->vt = VT_BSTR; result->bstrVal = bstr_alloc(c->text, bstr_len(c->text)); } return S_OK; }
		if(FAILED(hr = disp_put_value(rgvarg, n, nNamed, VT_BSTR, &v))) return obj_fail(o, &IID_IDispatch, hr, NULL);
		bstr_free(c->text);
		c->text = v.bstrVal;
		ctl_draw(c);
		return S_OK;
	case DISPID_BACKCOLOR:
		if(!put) { if(result) { result->vt = VT_I4; result->lVal = c->back; } return S_OK; }
		if(FAILED(hr = disp_put_value(rgvarg, n, nNamed, VT_I4, &v))) return obj_fail(o, &IID_IDispatch, hr, NULL);
		c->back = v.lVal;
		ctl_draw(c);
		return S_OK;
	case DISPID_VISIBLE:
		if(put) return obj_fail(o, &IID_IDispatch, DISP_E_MEMBERNOTFOUND, NULL);
		if(result) { result->vt = VT_BOOL; result->boolVal = c->win && c->shown ? VARIANT_TRUE : VARIANT_FALSE; }
		return S_OK;
	}
	return obj_fail(o, &IID_IDispatch, DISP_E_MEMBERNOTFOUND, NULL);
}

static void ctl_attach(Obj *o, unsigned long win, Obj *amb)
{
	Control *c = (Control *)o;
	obj_lock(o);
	if(amb) obj_addref(amb);
	if(c->amb) obj_release(c->amb);
	c->amb = amb;
	c->win = win;
	c->shown = win != 0;
	c->uiActive = 0;
	ctl_read_ambient(c);
	ctl_draw(c);
	obj_unlock(o);
}

static HRESULT ctl_verb(Obj *o, int32_t verb)
{
	Control *c = (Control *)o;
	switch(verb)
	{
	case 0: case -1: case -5: c->shown = 1; break;		/* primary, show, in-place activate */
	case -4: c->shown = c->uiActive = 1; xw_focus(c->win); break;	/* UI activate */
	case -3: c->shown = c->uiActive = 0; break;		/* hide */
	default: return obj_fail(o, &IID_IDispatch, OLEOBJ_E_INVALIDVERB, NULL);
	}
	xw_map(c->win, c->shown);
	return S_OK;
}

/* A message its site let through: typed characters are appended (backspace removes one), exposure repaints. */
static void ctl_input(Obj *o, const XMsg *m)
{
	Control *c = (Control *)o;
	obj_lock(o);
	if(m->kind == XM_KEYDOWN && m->ch)
	{
		uint32_t n = bstr_len(c->text);
		BSTR t = NULL;
		if(m->ch == 8) { if(n) t = bstr_alloc(c->text, n - 1); }
		else if(m->ch >= 32 || m->ch == '\r')
		{
			t = bstr_alloc(c->text, n + 1);
			t[n] = m->ch == '\r' ? '\n' : (OLECHAR)m->ch;
		}
		if(t) { bstr_free(c->text); c->text = t; }
	}
	if(m->kind == XM_KEYDOWN || m->kind == XM_EXPOSE) ctl_draw(c);
	obj_unlock(o);
}

static void ctl_ambient(Obj *o, int32_t dispid)
{
	Control *c = (Control *)o;
	if(dispid != DISPID_AMBIENT_BACKCOLOR) return;
	obj_lock(o);
	ctl_read_ambient(c);
	ctl_draw(c);
	obj_unlock(o);
}

static void ctl_destroy(Obj *o)
{
	Control *c = (Control *)o;
	bstr_free(c->text);
	if(c->amb) obj_release(c->amb);
}

static const GUID *const ctl_iids[] = { &IID_IDispatch, NULL };
static const Class ControlClass = { "StandIn.Control", ctl_iids, NULL, ctl_invoke, ctl_members, ctl_destroy, NULL };

/* OLEVERBATTRIB_ONCONTAINERMENU = 2 */
static const OleVerbDef ctl_verbs[] = {
	{ 0, "&Edit", 0, 2 }, { -1, "Show", 0, 0 }, { -3, "Hide", 0, 0 }, { -4, "UI Activate", 0, 0 }, { -5, "In-place Activate", 0, 0 }
};
static const HostedOps ctl_ops = { ctl_attach, ctl_verb, ctl_verbs, 5, ctl_input, ctl_ambient, NULL, NULL };

static HRESULT ctl_create(const GUID *iid, Obj **out)
{
	Control *c = (Control *)obj_new(&ControlClass, sizeof(Control));
	c->o.clsid = &CLSID_StandInControl;
	c->text = bstr_alloc(NULL, 0);
	c->back = 0x00F0F0F0;
	HRESULT hr = obj_qi(&c->o, iid, out);
	obj_release(&c->o);
	return hr;
}

static const CoClass ControlCoClass = { "StandIn.Control", GUID_J(0x5A1D0C01, 0x7E3B, 0x4C2A), "Stand-in ActiveX control", ctl_create, 1, 0 };

__attribute__((constructor)) static void ctl_register(void)
{
	coclass_register(&ControlCoClass);
	hosted_register(&ControlClass, &ctl_ops);
}

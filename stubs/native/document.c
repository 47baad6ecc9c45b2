/*
 * STAND-IN: "StandIn.Document", the stand-in for any OLE document server: a text document shown in
 * the X11 window of the stand-in's document site (ax.c). IDispatch Text, FullName, Saved; open reads
 * a file, save writes it; IDataObject with CF_TEXT on HGLOBAL and IEnumFORMATETC; IOleCommandTarget
 * for OLECMDID_SAVE. A local server: it stands in the running object table while it lives.
 * Not the product's native library; see README.md.
 */
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>

#define DV_E_FORMATETC ((HRESULT)0x80040064)
#define DV_E_TYMED ((HRESULT)0x80040069)
#define STG_E_MEDIUMFULL ((HRESULT)0x80030070)
#define STG_E_INVALIDNAME ((HRESULT)0x800300FC)
#define OLECMDERR_E_NOTSUPPORTED ((HRESULT)0x80040100)
#define OLECMDERR_E_UNKNOWNGROUP ((HRESULT)0x80040104)
enum { CF_TEXT = 1, TYMED_HGLOBAL = 1, DVASPECT_CONTENT = 1, DATADIR_GET = 1, OLECMDID_SAVE = 3,
	OLECMDF_SUPPORTED = 1, OLECMDF_ENABLED = 2, OLECMDTEXTF_NAME = 1 };
enum { DISPID_TEXT = 1, DISPID_FULLNAME = 2, DISPID_SAVED = 3 };

static const GUID CLSID_StandInDocument = GUID_J(0x5A1D0C02, 0x7E3B, 0x4C2A);

typedef struct Document {
	Obj o;
	BSTR text;
	char *path;		/* its file, NULL until opened or saved with remember */
	int saved;
	unsigned long win;
} Document;

static void docu_draw(Document *d)
{
	xw_draw(d->win, 0x00FFFFFF, d->text);
}

static const Member docu_members[] = {
	{ "Text", DISPID_TEXT, M_PROP }, { "FullName", DISPID_FULLNAME, M_GET }, { "Saved", DISPID_SAVED, M_PROP }, { NULL, 0, 0 }
};

static HRESULT docu_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n, const int32_t *named, int nNamed, VARIANT *result)
{
	Document *d = (Document *)o;
	VARIANT v;
	HRESULT hr;
	int put = (flags & 4) != 0;
	switch(dispid)
	{
	case DISPID_TEXT:
		if(!put) { if(result) { result->vt = VT_BSTR; result->bstrVal = bstr_alloc(d->text, bstr_len(d->text)); } return S_OK; }
		if(FAILED(hr = disp_put_value(rgvarg, n, nNamed, VT_BSTR, &v))) return obj_fail(o, &IID_IDispatch, hr, NULL);
		bstr_free(d->text);
		d->text = v.bstrVal;
		d->saved = 0;
		docu_draw(d);
		return S_OK;
	case DISPID_FULLNAME:
		if(put) return obj_fail(o, &IID_IDispatch, DISP_E_MEMBERNOTFOUND, NULL);
		if(result) { result->vt = VT_BSTR; result->bstrVal = bstr_from_utf8(d->path ? d->path : ""); }
		return S_OK;
	case DISPID_SAVED:
		if(!put) { if(result) { result->vt = VT_BOOL; result->boolVal = d->saved ? VARIANT_TRUE : VARIANT_FALSE; } return S_OK; }
		if(FAILED(hr = disp_put_value(rgvarg, n, nNamed, VT_BOOL, &v))) return obj_fail(o, &IID_IDispatch, hr, NULL);
		d->saved = v.boolVal != 0;
		return S_OK;
	}
	return obj_fail(o, &IID_IDispatch, DISP_E_MEMBERNOTFOUND, NULL);
}

static HRESULT docu_open(Obj *o, const char *path)
{
	Document *d = (Document *)o;
	FILE *f = fopen(path, "rb");
	if(!f) return obj_fail(o, &IID_IDispatch, STG_E_FILENOTFOUND, NULL);
	size_t cap = 4096, len = 0, k;
	char *buf = malloc(cap + 1);
	while((k = fread(buf + len, 1, cap - len, f)) > 0)
		if((len += k) == cap) buf = realloc(buf, (cap *= 2) + 1);
	fclose(f);
	buf[len] = 0;
	obj_lock(o);
	bstr_free(d->text);
	d->text = bstr_from_utf8(buf);
	free(d->path);
	d->path = strdup(path);
	d->saved = 1;
	docu_draw(d);
	obj_unlock(o);
	free(buf);
	return S_OK;
}

static HRESULT docu_save(Obj *o, const char *path, int remember)
{
	Document *d = (Document *)o;
	if(!path) { path = d->path; remember = 1; }
	if(!path) return obj_fail(o, &IID_IDispatch, STG_E_INVALIDNAME, "The document has no file yet");
	FILE *f = fopen(path, "wb");
	if(!f) return obj_fail(o, &IID_IDispatch, STG_E_ACCESSDENIED, NULL);
	char *t = utf8_from_w(d->text);
	size_t len = strlen(t);
	int ok = fwrite(t, 1, len, f) == len;
	ok = fclose(f) == 0 && ok;
	free(t);
	if(!ok) return obj_fail(o, &IID_IDispatch, STG_E_ACCESSDENIED, NULL);
	if(remember)
	{
		char *p = strdup(path);
		free(d->path);
		d->path = p;
		d->saved = 1;
	}
	return S_OK;
}

/* ---- IEnumFORMATETC over its one format ---- */

typedef struct FmtEnum { Obj o; uint32_t pos; } FmtEnum;

static void fmt_write(uint8_t *f)
{
	memset(f, 0, 32);
	*(uint16_t *)f = CF_TEXT;
	*(uint32_t *)(f + 16) = DVASPECT_CONTENT;
	*(int32_t *)(f + 20) = -1;
	*(uint32_t *)(f + 24) = TYMED_HGLOBAL;
}

static Obj *fmtenum_new(uint32_t pos);

static HRESULT fmtenum_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	FmtEnum *e = (FmtEnum *)o;
	switch(slot)
	{
	case 3:		/* Next(celt, rgelt, fetched) */
	{
		uint32_t celt = (uint32_t)arg_int(a[0]), k = 0;
		uint8_t *buf = n > 1 ? arg_ptr(a[1]) : NULL;
		if(!buf) return E_POINTER;
		for(; k < celt && e->pos < 1; k++, e->pos++) fmt_write(buf + 32 * k);
		if(n > 2 && a[2] && a[2]->byref) *(uint32_t *)a[2]->byref = k;
		return k == celt ? S_OK : S_FALSE;
	}
	case 4: e->pos += (uint32_t)arg_int(a[0]); return e->pos <= 1 ? S_OK : S_FALSE;
	case 5: e->pos = 0; return S_OK;
	case 6: return n < 1 ? E_POINTER : out_obj(a[0], fmtenum_new(e->pos));
	}
	return E_NOTIMPL;
}

static const GUID *const fmtenum_iids[] = { &IID_IEnumFORMATETC, NULL };
static const Class FmtEnumClass = { "IEnumFORMATETC", fmtenum_iids, fmtenum_call, NULL, NULL, NULL, NULL };

static Obj *fmtenum_new(uint32_t pos)
{
	FmtEnum *e = (FmtEnum *)obj_new(&FmtEnumClass, sizeof(FmtEnum));
	e->pos = pos;
	return &e->o;
}

/* ---- IDataObject and IOleCommandTarget ---- */

static HRESULT docu_format(Obj *o, const uint8_t *fmt)
{
	if(!fmt) return E_POINTER;
	if(*(const uint16_t *)fmt != CF_TEXT) return obj_fail(o, &IID_IDataObject, DV_E_FORMATETC, NULL);
	if(!(*(const uint32_t *)(fmt + 24) & TYMED_HGLOBAL)) return obj_fail(o, &IID_IDataObject, DV_E_TYMED, NULL);
	return S_OK;
}

static HRESULT data_call(Document *d, int slot, VARIANT **a, int n)
{
	HRESULT hr;
	uint8_t *med = n > 1 ? arg_ptr(a[1]) : NULL;
	switch(slot)
	{
	case 3:		/* GetData(format, medium): a new HGLOBAL with the text, 0-terminated */
	case 4:		/* GetDataHere(format, medium): into the caller's HGLOBAL; an empty medium (what Java passes) gets a new one */
	{
		if(FAILED(hr = docu_format(&d->o, n > 0 ? arg_ptr(a[0]) : NULL))) return hr;
		if(!med) return E_POINTER;
		char *t = ansi_from_w(d->text);	/* CF_TEXT: one byte a character */
		size_t size = strlen(t) + 1;
		if(slot == 3 || *(uint32_t *)med == 0)
		{
			memset(med, 0, 24);
			*(uint32_t *)med = TYMED_HGLOBAL;
			*(int64_t *)(med + 8) = handle_new(t, size, H_GLOBAL);
			return S_OK;
		}
		HandleEntry *h = *(uint32_t *)med == TYMED_HGLOBAL ? handle_get((int)*(int64_t *)(med + 8), H_GLOBAL) : NULL;
		hr = !h ? obj_fail(&d->o, &IID_IDataObject, DV_E_TYMED, NULL)
			: h->size < size ? obj_fail(&d->o, &IID_IDataObject, STG_E_MEDIUMFULL, NULL) : S_OK;
		if(SUCCEEDED(hr)) memcpy(h->data, t, size);
		free(t);
		return hr;
	}
	case 5: return docu_format(&d->o, n > 0 ? arg_ptr(a[0]) : NULL);
	case 8:		/* EnumFormatEtc(direction, out) */
		if(n < 2) return E_POINTER;
		if(arg_int(a[0]) != DATADIR_GET) return obj_fail(&d->o, &IID_IDataObject, E_NOTIMPL, "Formats are only read");
		return out_obj(a[1], fmtenum_new(0));
	}
	return E_NOTIMPL;
}

static int group_empty(const GUID *g)
{
	static const GUID none;
	return !g || guid_eq(g, &none);
}

static HRESULT cmd_call(Document *d, int slot, VARIANT **a, int n)
{
	if(n < 2) return E_INVALIDARG;
	if(!group_empty(arg_ptr(a[0]))) return OLECMDERR_E_UNKNOWNGROUP;
	if(slot == 3)	/* QueryStatus(group, cCmds, cmds, text) */
	{
		uint32_t count = (uint32_t)arg_int(a[1]);
		uint32_t *cmds = n > 2 ? arg_ptr(a[2]) : NULL;
		uint32_t *text = n > 3 ? arg_ptr(a[3]) : NULL;
		if(!cmds) return E_POINTER;
		for(uint32_t i = 0; i < count; i++)
			cmds[2 * i + 1] = cmds[2 * i] == OLECMDID_SAVE ? OLECMDF_SUPPORTED | (d->path ? OLECMDF_ENABLED : 0) : 0;
		if(text && text[0] == OLECMDTEXTF_NAME)
		{
			const char *name = count && cmds[0] == OLECMDID_SAVE ? "Save" : "";
			uint32_t len = (uint32_t)strlen(name), cw = text[2];
			OLECHAR *w = (OLECHAR *)(text + 3);
			text[1] = len;
			if(cw) { uint32_t k = len < cw - 1 ? len : cw - 1; for(uint32_t i = 0; i < k; i++) w[i] = name[i]; w[k] = 0; }
		}
		return S_OK;
	}
	if(slot == 4)	/* Exec(group, cmd, option, in, out) */
		return arg_int(a[1]) == OLECMDID_SAVE ? docu_save(&d->o, NULL, 1) : OLECMDERR_E_NOTSUPPORTED;
	return E_NOTIMPL;
}

static HRESULT docu_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	if(iid && guid_eq(iid, &IID_IDataObject)) return data_call((Document *)o, slot, a, n);
	if(iid && guid_eq(iid, &IID_IOleCommandTarget)) return cmd_call((Document *)o, slot, a, n);
	return E_NOTIMPL;
}

static void docu_attach(Obj *o, unsigned long win, Obj *amb)
{
	obj_lock(o);
	((Document *)o)->win = win;
	docu_draw((Document *)o);
	obj_unlock(o);
}

static void docu_input(Obj *o, const XMsg *m)
{
	if(m->kind != XM_EXPOSE) return;
	obj_lock(o);
	docu_draw((Document *)o);
	obj_unlock(o);
}

static void docu_destroy(Obj *o)
{
	Document *d = (Document *)o;
	rot_revoke(o);
	bstr_free(d->text);
	free(d->path);
}

static const GUID *const docu_iids[] = { &IID_IDispatch, &IID_IDataObject, &IID_IOleCommandTarget, NULL };
static const Class DocumentClass = { "StandIn.Document", docu_iids, docu_call, docu_invoke, docu_members, docu_destroy, NULL };
static const HostedOps docu_ops = { docu_attach, NULL, NULL, 0, docu_input, NULL, docu_open, docu_save };

static HRESULT docu_create(const GUID *iid, Obj **out)
{
	Document *d = (Document *)obj_new(&DocumentClass, sizeof(Document));
	d->o.clsid = &CLSID_StandInDocument;
	d->text = bstr_alloc(NULL, 0);
	d->saved = 1;
	HRESULT hr = obj_qi(&d->o, iid, out);
	if(SUCCEEDED(hr)) rot_register(&CLSID_StandInDocument, &d->o);
	obj_release(&d->o);
	return hr;
}

static const CoClass DocumentCoClass = { "StandIn.Document", GUID_J(0x5A1D0C02, 0x7E3B, 0x4C2A), "Stand-in OLE document server", docu_create, 0, 1 };

__attribute__((constructor)) static void docu_register(void)
{
	coclass_register(&DocumentCoClass);
	hosted_register(&DocumentClass, &docu_ops);
}

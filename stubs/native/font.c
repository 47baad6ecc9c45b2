/*
 * STAND-IN: the system font object (StdFont) on Linux: Font through IDispatch, IFont, the FontEvents
 * connection point (FontChanged on every change), IPersist and IPersistStream. It describes a font;
 * nothing is drawn with it. Not the product's native library; see README.md.
 */
#include "izm.h"
#include <stdlib.h>

static const GUID IID_Font = GUID_J(0xBEF6E003, 0xA874, 0x101A);
static const GUID DIID_FontEvents = GUID_J(0x4EF6100A, 0xAF88, 0x11D0);
#define DISPID_FONTCHANGED 9
#define DISPATCH_METHOD 1
#define DISPATCH_PROPERTYGET 2

typedef struct Font {
	Obj o;
	BSTR name;
	int64_t size;		/* CY: points x 10000 */
	int16_t weight, charset;
	int italic, underline, strike;
	int32_t ratioMult, ratioDiv;
	int hfont;		/* 0 until asked for; dropped on every change */
	int dirty;
	ConnPoint points[1];	/* FontEvents */
} Font;

/* What an hFont handle holds (handle_new(..., H_OTHER)): the font as it was asked for. */
typedef struct FontHandle { int32_t height; int16_t weight, charset; uint8_t italic, underline, strike; OLECHAR face[32]; } FontHandle;

/* Properties by dispid: 0 Name, 2 Size, 3 Bold ... 8 Charset (as FontJCW numbers them). */
static const Member font_members[] = {
	{ "Name", 0, M_PROP }, { "Size", 2, M_PROP }, { "Bold", 3, M_PROP }, { "Italic", 4, M_PROP },
	{ "Underline", 5, M_PROP }, { "Strikethrough", 6, M_PROP }, { "Weight", 7, M_PROP }, { "Charset", 8, M_PROP },
	{ NULL, 0, 0 }
};
static const VARTYPE prop_vt[9] = { VT_BSTR, VT_EMPTY, VT_CY, VT_BOOL, VT_BOOL, VT_BOOL, VT_BOOL, VT_I2, VT_I2 };

static const Class FontClass;
static const CoClass StdFontCoClass;

static void drop_hfont(Font *f)
{
	HandleEntry *e = f->hfont ? handle_get(f->hfont, H_OTHER) : NULL;
	if(e && --e->refs <= 0) { free(e->data); handle_free(f->hfont); }
	f->hfont = 0;
}

static Obj *font_new(void)
{
	Font *f = (Font *)obj_new(&FontClass, sizeof(Font));
	f->name = bstr_from_utf8("MS Sans Serif");
	f->size = 82500;
	f->weight = 400;
	f->ratioMult = 72;	/* logical units per HIMETRIC: points */
	f->ratioDiv = 2540;
	f->points[0].iid = &DIID_FontEvents;
	f->o.clsid = &StdFontCoClass.clsid;
	return &f->o;
}

static void font_get(Font *f, int32_t id, VARIANT *v)
{
	var_init(v);
	v->vt = prop_vt[id];
	switch(id)
	{
	case 0: v->bstrVal = bstr_alloc(f->name, bstr_len(f->name)); break;
	case 2: v->cyVal = f->size; break;
	case 3: v->boolVal = f->weight > 550 ? VARIANT_TRUE : VARIANT_FALSE; break;
	case 4: v->boolVal = f->italic ? VARIANT_TRUE : VARIANT_FALSE; break;
	case 5: v->boolVal = f->underline ? VARIANT_TRUE : VARIANT_FALSE; break;
	case 6: v->boolVal = f->strike ? VARIANT_TRUE : VARIANT_FALSE; break;
	case 7: v->iVal = f->weight; break;
	case 8: v->iVal = f->charset; break;
	}
}

/* Sets property id from v (already of its type), marks the font dirty and fires FontChanged(name). */
static void font_set(Font *f, int32_t id, const VARIANT *v)
{
	switch(id)
	{
	case 0: bstr_free(f->name); f->name = bstr_alloc(v->bstrVal, bstr_len(v->bstrVal)); break;
	case 2: f->size = v->cyVal; break;
	case 3: f->weight = v->boolVal ? 700 : 400; break;
	case 4: f->italic = v->boolVal != 0; break;
	case 5: f->underline = v->boolVal != 0; break;
	case 6: f->strike = v->boolVal != 0; break;
	case 7: f->weight = v->iVal; break;
	case 8: f->charset = v->iVal; break;
	}
	f->dirty = 1;
	drop_hfont(f);
	const char *name = "";
	for(const Member *m = font_members; m->name; m++)
		if(m->dispid == id) name = m->name;
	VARIANT arg;
	var_init(&arg);
	arg.vt = VT_BSTR;
	arg.bstrVal = bstr_from_utf8(name);
	cp_fire(&f->o, &f->points[0], DISPID_FONTCHANGED, &arg, 1);
	var_clear(&arg);
}

static int is_prop(int32_t id) { return id == 0 || (id >= 2 && id <= 8); }

static HRESULT font_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
	const int32_t *named, int nNamed, VARIANT *result)
{
	Font *f = (Font *)o;
	if(!is_prop(dispid)) return obj_fail(o, &IID_Font, DISP_E_MEMBERNOTFOUND, NULL);
	if(flags & (4 | 8))	/* DISPATCH_PROPERTYPUT(REF): the value named DISPID_PROPERTYPUT, nothing else */
	{
		if(n != 1 || nNamed != 1) return obj_fail(o, &IID_Font, DISP_E_BADPARAMCOUNT, NULL);
		if(named[0] != DISPID_PROPERTYPUT) return obj_fail(o, &IID_Font, DISP_E_PARAMNOTFOUND, NULL);
		VARIANT v;
		HRESULT hr = disp_put_value(rgvarg, n, nNamed, prop_vt[dispid], &v);
		if(FAILED(hr)) return obj_fail(o, &IID_Font, hr, NULL);
		font_set(f, dispid, &v);
		var_clear(&v);
		return S_OK;
	}
	if(!(flags & (DISPATCH_METHOD | DISPATCH_PROPERTYGET))) return obj_fail(o, &IID_Font, DISP_E_MEMBERNOTFOUND, NULL);
	if(n) return obj_fail(o, &IID_Font, nNamed ? DISP_E_NONAMEDARGS : DISP_E_BADPARAMCOUNT, NULL);
	if(result) { var_clear(result); font_get(f, dispid, result); }
	return S_OK;
}

/* ---- IFont slots 3-25 ---- */

static int font_equal(Font *a, Font *b)
{
	return bstr_len(a->name) == bstr_len(b->name) && !memcmp(a->name, b->name, bstr_len(a->name) * 2) &&
		a->size == b->size && a->weight == b->weight && a->charset == b->charset && a->italic == b->italic &&
		a->underline == b->underline && a->strike == b->strike;
}

static HRESULT ifont_call(Font *f, int slot, VARIANT **a, int n)
{
	if(slot >= 3 && slot <= 18)	/* get/put pairs: Name, Size, Bold, Italic, Underline, Strikethrough, Weight, Charset */
	{
		int32_t id = (slot - 3) / 2;
		id = id ? id + 1 : 0;
		if(n < 1) return E_POINTER;
		VARIANT v;
		if(slot % 2)
		{
			if(!arg_ptr(a[0])) return E_POINTER;
			font_get(f, id, &v);
			if(id == 0) return out_bstr(a[0], v.bstrVal);
			return out_int(a[0], id == 2 ? v.cyVal : v.iVal);
		}
		var_init(&v);
		v.vt = prop_vt[id];
		if(id == 0) v.bstrVal = arg_ptr(a[0]);
		else if(id == 2) v.cyVal = arg_int(a[0]);
		else if(id >= 7) v.iVal = (int16_t)arg_int(a[0]);
		else v.boolVal = arg_int(a[0]) ? VARIANT_TRUE : VARIANT_FALSE;
		font_set(f, id, &v);
		return S_OK;
	}
	switch(slot)
	{
	case 19:	/* get_hFont */
		if(!f->hfont)
		{
			FontHandle *h = calloc(1, sizeof(FontHandle));
			h->height = -(int32_t)(f->size * 2540 / 72 * f->ratioMult / f->ratioDiv / 10000);
			h->weight = f->weight;
			h->charset = f->charset;
			h->italic = f->italic;
			h->underline = f->underline;
			h->strike = f->strike;
			memcpy(h->face, f->name, 2 * (bstr_len(f->name) < 31 ? bstr_len(f->name) : 31));
			f->hfont = handle_new(h, sizeof(FontHandle), H_OTHER);
		}
		return n < 1 ? E_POINTER : out_int(a[0], f->hfont);
	case 20:	/* Clone(IFont **) */
	{
		if(n < 1) return E_POINTER;
		Font *c = (Font *)font_new();
		bstr_free(c->name);
		c->name = bstr_alloc(f->name, bstr_len(f->name));
		c->size = f->size;
		c->weight = f->weight;
		c->charset = f->charset;
		c->italic = f->italic;
		c->underline = f->underline;
		c->strike = f->strike;
		c->ratioMult = f->ratioMult;
		c->ratioDiv = f->ratioDiv;
		return out_obj(a[0], &c->o);
	}
	case 21:	/* IsEqual(IFont *) */
	{
		Obj *other = n >= 1 ? arg_ptr(a[0]) : NULL;
		if(!other) return E_POINTER;
		return other->cls == &FontClass && font_equal(f, (Font *)other) ? S_OK : S_FALSE;
	}
	case 22:	/* SetRatio(cyLogical, cyHimetric) */
		if(n < 2 || !arg_int(a[0]) || !arg_int(a[1])) return obj_fail(&f->o, &IID_IFont, E_INVALIDARG, NULL);
		f->ratioMult = (int32_t)arg_int(a[0]);
		f->ratioDiv = (int32_t)arg_int(a[1]);
		drop_hfont(f);
		return S_OK;
	case 24:	/* AddRefHfont (23, QueryTextMetrics, is not served) */
	case 25:	/* ReleaseHfont */
	{
		int h = n >= 1 ? (int)arg_int(a[0]) : 0;
		HandleEntry *e = handle_get(h, H_OTHER);
		if(!e || e->size != sizeof(FontHandle)) return obj_fail(&f->o, &IID_IFont, E_INVALIDARG, "Not a font handle");
		if(slot == 24) e->refs++;
		else if(--e->refs <= 0)
		{
			free(e->data);
			handle_free(h);
			if(h == f->hfont) f->hfont = 0;
		}
		return S_OK;
	}
	}
	return E_NOTIMPL;
}

/* ---- IPersistStream: version 1, charset u16, attributes u8, weight u16, size u32 (CY), name length u8, name (UTF-8) ---- */

static HRESULT font_save(Font *f, Obj *stm)
{
	char *name = utf8_from_w(f->name);
	size_t len = strlen(name) < 255 ? strlen(name) : 255;
	uint8_t hdr[11] = { 1, (uint8_t)f->charset, (uint8_t)(f->charset >> 8),
		(uint8_t)((f->italic ? 2 : 0) | (f->underline ? 4 : 0) | (f->strike ? 8 : 0)),
		(uint8_t)f->weight, (uint8_t)(f->weight >> 8),
		(uint8_t)f->size, (uint8_t)(f->size >> 8), (uint8_t)(f->size >> 16), (uint8_t)(f->size >> 24), (uint8_t)len };
	HRESULT hr = stream_write(stm, hdr, sizeof hdr);
	if(SUCCEEDED(hr)) hr = stream_write(stm, name, (uint32_t)len);
	free(name);
	return hr;
}

static HRESULT font_load(Font *f, Obj *stm)
{
	uint8_t hdr[11];
	char name[256];
	uint32_t got = 0;
	HRESULT hr = stream_read(stm, hdr, sizeof hdr, &got);
	if(SUCCEEDED(hr) && (got != sizeof hdr || hdr[0] != 1)) hr = E_FAIL;
	if(SUCCEEDED(hr)) hr = stream_read(stm, name, hdr[10], &got);
	if(SUCCEEDED(hr) && got != hdr[10]) hr = E_FAIL;
	if(FAILED(hr)) return obj_fail(&f->o, &IID_IPersistStream, hr, "The stream holds no font");
	name[hdr[10]] = 0;
	bstr_free(f->name);
	f->name = bstr_from_utf8(name);
	f->charset = (int16_t)(hdr[1] | hdr[2] << 8);
	f->italic = (hdr[3] & 2) != 0;
	f->underline = (hdr[3] & 4) != 0;
	f->strike = (hdr[3] & 8) != 0;
	f->weight = (int16_t)(hdr[4] | hdr[5] << 8);
	f->size = (int64_t)(uint32_t)(hdr[6] | hdr[7] << 8 | hdr[8] << 16 | (uint32_t)hdr[9] << 24);
	f->dirty = 0;
	drop_hfont(f);
	return S_OK;
}

static HRESULT font_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Font *f = (Font *)o;
	if(iid && guid_eq(iid, &IID_IConnectionPointContainer)) return cpc_call(o, f->points, 1, slot, a, n);
	if(iid && (guid_eq(iid, &IID_IPersist) || guid_eq(iid, &IID_IPersistStream)))
	{
		Obj *stm = n >= 1 && slot >= 5 && slot <= 6 ? arg_ptr(a[0]) : NULL;
		switch(slot)
		{
		case 3:		/* GetClassID */
			if(n < 1 || !arg_ptr(a[0])) return E_POINTER;
			*(GUID *)arg_ptr(a[0]) = *o->clsid;
			return S_OK;
		case 4: return f->dirty ? S_OK : S_FALSE;	/* IsDirty */
		case 5: return stm ? font_load(f, stm) : E_POINTER;	/* Load(IStream *) */
		case 6:		/* Save(IStream *, BOOL clearDirty) */
		{
			if(!stm) return E_POINTER;
			HRESULT hr = font_save(f, stm);
			if(SUCCEEDED(hr) && n >= 2 && arg_int(a[1])) f->dirty = 0;
			return hr;
		}
		case 7:		/* GetSizeMax(ULARGE_INTEGER *) */
		{
			char *name = utf8_from_w(f->name);
			size_t len = strlen(name) < 255 ? strlen(name) : 255;
			free(name);
			return n < 1 ? E_POINTER : out_int(a[0], 11 + (int64_t)len);
		}
		}
		return E_NOTIMPL;
	}
	return ifont_call(f, slot, a, n);	/* IFont, also when no interface is named */
}

static void font_destroy(Obj *o)
{
	Font *f = (Font *)o;
	bstr_free(f->name);
	drop_hfont(f);
	cp_free(&f->points[0]);
}

static const GUID *const font_iids[] = { &IID_Font, &IID_IDispatch, &IID_IFont, &IID_IConnectionPointContainer,
	&IID_IPersist, &IID_IPersistStream, NULL };
static const Class FontClass = { "StdFont", font_iids, font_call, font_invoke, font_members, font_destroy, NULL };

static HRESULT stdfont_create(const GUID *iid, Obj **out);
static const CoClass StdFontCoClass = { "StdFont", GUID_J(0x0BE35203, 0x8F91, 0x11CE), "Standard Font", stdfont_create, 0, 0 };

static HRESULT stdfont_create(const GUID *iid, Obj **out)
{
	Obj *f = font_new();
	HRESULT hr = obj_qi(f, iid, out);
	obj_release(f);
	return hr;
}

__attribute__((constructor)) static void font_register(void)
{
	coclass_register(&StdFontCoClass);
}

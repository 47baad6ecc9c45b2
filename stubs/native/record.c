/*
 * STAND-IN for the system's IRecordInfo (no Windows here): records (user-defined types) described by
 * the stand-in's TKIND_RECORD type infos (typelib.c), fields laid out with natural alignment;
 * init, clear, copy, create and destroy records, get and put fields by name; the IRecordInfoJCW native.
 * Not the product's native library; see README.md.
 */
#include "izm.h"
#include <stdlib.h>

typedef struct RecInfo { Obj o; Obj *ti; } RecInfo;

static HRESULT rec_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n);
static void rec_destroy(Obj *o) { obj_release(((RecInfo *)o)->ti); }
static const GUID *const rec_iids[] = { &IID_IRecordInfo, NULL };
static const Class RecClass = { "RecordInfo", rec_iids, rec_call, NULL, NULL, rec_destroy, NULL };

HRESULT rec_info_new(Obj *ti, Obj **out)
{
	RecLayout l;
	*out = NULL;
	HRESULT hr = ti_record(ti, &l);
	if(FAILED(hr)) return hr;
	ti_record_free(&l);
	RecInfo *r = (RecInfo *)obj_new(&RecClass, sizeof(RecInfo));
	r->ti = ti;
	obj_addref(ti);
	*out = &r->o;
	return S_OK;
}

static int scalar(VARTYPE vt)
{
	switch(vt)
	{
	case VT_I1: case VT_UI1: case VT_I2: case VT_UI2: case VT_BOOL: case VT_I4: case VT_UI4: case VT_INT: case VT_UINT:
	case VT_R4: case VT_ERROR: case VT_I8: case VT_UI8: case VT_R8: case VT_CY: case VT_DATE: case VT_BSTR:
	case VT_UNKNOWN: case VT_DISPATCH: case VT_DECIMAL:
		return 1;
	}
	return (vt & VT_ARRAY) && !(vt & VT_BYREF);
}

static HRESULT rec_clear(Obj *ti, uint8_t *rec);

/* Frees what a field holds and zeroes it. */
static void field_clear(RecField *f, uint8_t *p)
{
	if(f->vt == VT_BSTR) bstr_free(*(BSTR *)p);
	else if(f->vt == VT_UNKNOWN || f->vt == VT_DISPATCH) { if(*(Obj **)p) obj_release(*(Obj **)p); }
	else if(f->vt == VT_VARIANT) var_clear((VARIANT *)p);
	else if(f->vt == VT_RECORD) { rec_clear(f->ti, p); return; }
	else if(f->vt & VT_ARRAY) { if(*(SAFEARRAY **)p) sa_destroy(*(SAFEARRAY **)p); }
	else return;
	memset(p, 0, f->size);
}

static HRESULT rec_clear(Obj *ti, uint8_t *rec)
{
	RecLayout l;
	HRESULT hr = ti_record(ti, &l);
	if(FAILED(hr) || !rec) return FAILED(hr) ? hr : E_INVALIDARG;
	for(int i = 0; i < l.n; i++) field_clear(&l.f[i], rec + l.f[i].offset);
	ti_record_free(&l);
	return S_OK;
}

/* Deep copy of src into dst, whose own fields hold nothing (zeroed or cleared). */
static HRESULT rec_copy(Obj *ti, const uint8_t *src, uint8_t *dst)
{
	RecLayout l;
	HRESULT hr = ti_record(ti, &l);
	if(FAILED(hr) || !src || !dst) return FAILED(hr) ? hr : E_INVALIDARG;
	memcpy(dst, src, l.size);
	for(int i = 0; i < l.n; i++)
	{
		RecField *f = &l.f[i];
		const uint8_t *s = src + f->offset;
		uint8_t *d = dst + f->offset;
		if(f->vt == VT_BSTR) *(BSTR *)d = *(BSTR *)s ? bstr_alloc(*(BSTR *)s, bstr_len(*(BSTR *)s)) : NULL;
		else if(f->vt == VT_UNKNOWN || f->vt == VT_DISPATCH) { if(*(Obj **)s) obj_addref(*(Obj **)s); }
		else if(f->vt == VT_VARIANT) { var_init((VARIANT *)d); var_copy((VARIANT *)d, (const VARIANT *)s); }
		else if(f->vt == VT_RECORD) rec_copy(f->ti, s, d);
		else if(f->vt & VT_ARRAY) { *(SAFEARRAY **)d = NULL; if(*(SAFEARRAY **)s) sa_copy(*(SAFEARRAY **)s, (SAFEARRAY **)d); }
	}
	ti_record_free(&l);
	return S_OK;
}

static RecField *field_find(RecLayout *l, const OLECHAR *name)
{
	for(int i = 0; name && i < l->n; i++) if(l->f[i].name && !wcmp_ci(l->f[i].name, name)) return &l->f[i];
	return NULL;
}

static int same_type(Obj *a, Obj *b)
{
	RecLayout x, y;
	static const GUID none;
	if(FAILED(ti_record(a, &x))) return 0;
	if(FAILED(ti_record(b, &y))) { ti_record_free(&x); return 0; }
	int r = !guid_eq(&x.guid, &none) || !guid_eq(&y.guid, &none) ? guid_eq(&x.guid, &y.guid)
		: x.name && y.name && !wcmp_ci(x.name, y.name);
	ti_record_free(&x);
	ti_record_free(&y);
	return r;
}

/* The field's value as a VARIANT of its own (copied), or by reference to the field when ref. */
static HRESULT field_get(RecField *f, uint8_t *p, VARIANT *out, int ref)
{
	var_init(out);
	if(f->vt == VT_RECORD)
	{
		uint8_t *rec = p;
		if(!ref) { RecLayout l; ti_record(f->ti, &l); rec = calloc(1, l.size + 1); ti_record_free(&l); rec_copy(f->ti, p, rec); }
		rec_info_new(f->ti, &out->pRecInfo);
		out->pvRecord = rec;
		out->vt = VT_RECORD | (ref ? VT_BYREF : 0);	/* by reference the record stays the parent's */
		return S_OK;
	}
	if(f->vt != VT_VARIANT && !scalar(f->vt)) return DISP_E_BADVARTYPE;
	if(ref) { out->vt = VT_BYREF | f->vt; out->byref = p; return S_OK; }
	if(f->vt == VT_VARIANT) return var_copy(out, (VARIANT *)p);
	VARIANT t;
	var_init(&t);
	if(f->vt == VT_DECIMAL) memcpy(&t, p, 16);
	else memcpy(&t.llVal, p, f->size);
	t.vt = f->vt;
	return var_copy(out, &t);
}

/* Stores v into the field: converted to the field's type; moved (src emptied) when move and the types agree. */
static HRESULT field_put(RecField *f, uint8_t *p, VARIANT *src, int move)
{
	const VARIANT *v = var_deref(src);
	if(!v) return E_INVALIDARG;
	if(f->vt == VT_RECORD)
	{
		if((v->vt & VT_TYPEMASK) != VT_RECORD || !v->pvRecord || !v->pRecInfo) return DISP_E_TYPEMISMATCH;
		RecInfo *ri = (RecInfo *)v->pRecInfo;
		if(ri->o.cls != &RecClass || !same_type(ri->ti, f->ti)) return DISP_E_TYPEMISMATCH;
		rec_clear(f->ti, p);
		return rec_copy(f->ti, v->pvRecord, p);
	}
	if(f->vt == VT_VARIANT)
	{
		VARIANT t;
		var_init(&t);
		HRESULT hr = var_copy(&t, v);
		if(FAILED(hr)) return hr;
		var_clear((VARIANT *)p);
		*(VARIANT *)p = t;
		return S_OK;
	}
	if(!scalar(f->vt)) return DISP_E_BADVARTYPE;
	VARIANT t;
	var_init(&t);
	if(move && v == src && v->vt == f->vt) { t = *src; var_init(src); }
	else
	{
		HRESULT hr = v->vt == f->vt ? var_copy(&t, v) : var_change_type(&t, v, f->vt);
		if(FAILED(hr)) return hr;
	}
	field_clear(f, p);
	if(f->vt == VT_DECIMAL) { memcpy(p, &t, 16); *(uint16_t *)p = 0; }
	else memcpy(p, &t.llVal, f->size);
	return S_OK;
}

static HRESULT rec_call2(RecInfo *r, int slot, VARIANT **a, int n)
{
	RecLayout l;
	HRESULT hr = ti_record(r->ti, &l);
	if(FAILED(hr)) return hr;
	uint8_t *rec = n > 0 ? arg_ptr(a[0]) : NULL;
	switch(slot)
	{
	case 3: if(!rec) hr = E_INVALIDARG; else memset(rec, 0, l.size); break;
	case 4: hr = rec_clear(r->ti, rec); break;
	case 5:
		if(n < 2 || !rec || !arg_ptr(a[1])) { hr = E_INVALIDARG; break; }
		rec_clear(r->ti, arg_ptr(a[1]));
		hr = rec_copy(r->ti, rec, arg_ptr(a[1]));
		break;
	case 6: if(!rec) hr = E_INVALIDARG; else *(GUID *)rec = l.guid; break;
	case 7: hr = n < 1 ? E_INVALIDARG : out_bstr(a[0], l.name ? bstr_alloc(l.name, bstr_len(l.name)) : NULL); break;
	case 8: hr = n < 1 ? E_INVALIDARG : out_int(a[0], l.size); break;
	case 9: hr = n < 1 ? E_INVALIDARG : (obj_addref(r->ti), out_obj(a[0], r->ti)); break;
	case 10: case 11:
		{
			RecField *f = n < 3 ? NULL : field_find(&l, arg_ptr(a[1]));
			VARIANT *d = n < 3 ? NULL : arg_ptr(a[2]);
			if(!rec || !d) { hr = E_INVALIDARG; break; }
			if(!f) { hr = DISP_E_UNKNOWNNAME; break; }
			VARIANT v;
			hr = field_get(f, rec + f->offset, &v, slot == 11);
			if(FAILED(hr)) break;
			var_clear(d);
			*d = v;
			if(slot == 11 && n > 3 && arg_ptr(a[3])) *(void **)arg_ptr(a[3]) = rec + f->offset;
			break;
		}
	case 12: case 13:
		{
			rec = n > 1 ? arg_ptr(a[1]) : NULL;
			RecField *f = n < 4 ? NULL : field_find(&l, arg_ptr(a[2]));
			if(!rec || n < 4 || !arg_ptr(a[3])) { hr = E_INVALIDARG; break; }
			hr = f ? field_put(f, rec + f->offset, arg_ptr(a[3]), slot == 13) : DISP_E_UNKNOWNNAME;
			break;
		}
	case 14:
		{
			/* the names asked for (as many as *pcNames, at most all); asking for none tells the count,
			 * as the Java wrapper cannot pass a NULL name array */
			uint32_t *pc = n < 2 ? NULL : arg_ptr(a[0]);
			BSTR *names = n < 2 ? NULL : arg_ptr(a[1]);
			if(!pc) { hr = E_INVALIDARG; break; }
			if(!names || *pc == 0) { *pc = (uint32_t)l.n; break; }
			if(*pc > (uint32_t)l.n) *pc = (uint32_t)l.n;
			for(uint32_t i = 0; i < *pc; i++) names[i] = l.f[i].name ? bstr_alloc(l.f[i].name, bstr_len(l.f[i].name)) : NULL;
			break;
		}
	case 15:
		{
			/* IsMatchingType returns a BOOL, not an HRESULT: TRUE (1) when the types match */
			Obj *o = arg_ptr(a[0]);
			hr = o && o->cls == &RecClass && same_type(r->ti, ((RecInfo *)o)->ti) ? 1 : 0;
			break;
		}
	case 16:
		{
			void **pp = arg_ptr(a[0]);
			if(!pp) { hr = E_INVALIDARG; break; }
			*pp = calloc(1, l.size + 1);
			break;
		}
	case 17:
		{
			void **pp = n < 2 ? NULL : arg_ptr(a[1]);
			if(!rec || !pp) { hr = E_INVALIDARG; break; }
			*pp = calloc(1, l.size + 1);
			hr = rec_copy(r->ti, rec, *pp);
			break;
		}
	case 18:
		if(!rec) { hr = E_INVALIDARG; break; }
		rec_clear(r->ti, rec);
		free(rec);
		break;
	default: hr = E_NOTIMPL;
	}
	ti_record_free(&l);
	return hr;
}

static HRESULT rec_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	HRESULT hr = n < 1 ? E_INVALIDARG : rec_call2((RecInfo *)o, slot, a, n);
	if(FAILED(hr)) obj_fail(o, &IID_IRecordInfo, hr, NULL);
	return hr;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_IRecordInfoJCW_jniRecordCreate(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { CJE_NULL(env, "IRecordInfo.RecordCreate"); return 0; }
	Obj *o = (Obj *)(uintptr_t)ptr;
	if(o->cls != &RecClass) { check_hr(env, E_NOINTERFACE, "IRecordInfo.RecordCreate"); return 0; }
	RecLayout l;
	if(check_hr(env, ti_record(((RecInfo *)o)->ti, &l), "IRecordInfo.RecordCreate")) return 0;
	void *rec = calloc(1, l.size + 1);	/* RecordInit: all fields zero */
	ti_record_free(&l);
	return (jlong)(uintptr_t)rec;
}

/*
 * STAND-IN: VARIANTs for the stand-in of the bridge's native half (libizmjnicom64): the shared
 * VARIANT helpers (var_*) and the 100 natives of com.obtenex.comjni.Variant. Not the product's
 * native library; see README.md.
 *
 * Memory model: every block made here carries a hidden header. Heap VARIANTs (var_new) are freed
 * by Variant.jniRelease(p, 0). A wrapper's "own memory" (jniMemAllocByRef) is a value cell: the
 * wrapper's VARIANT is VT_BYREF|vt pointing into it, and the header records what the cell owns
 * (a string, an interface, a SAFEARRAY, a VARIANT, an array of strings) so jniRelease frees it.
 * Copies and conversions are new heap VARIANTs. By-value GUID variants own their GUID (malloc).
 * Natives that succeed leave the thread's last HRESULT alone (Java reads it after releasing the
 * arguments of a vtable call); failures record it.
 */
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>

#define MAGIC_VAR 0x31524156u
#define MAGIC_MEM 0x314D454Du
enum { K_RAW, K_VAR, K_STR, K_UNK, K_SA, K_STRARR, K_OWNREF };
typedef struct Blk { uint32_t magic; uint16_t kind, vt; uint32_t size, count; } Blk;
#define BLK(p) ((Blk *)((uint8_t *)(p) - sizeof(Blk)))
#define VP(p) ((VARIANT *)(uintptr_t)(p))
#define PJ(p) ((jlong)(uintptr_t)(p))
#define OBJ(p) ((Obj *)(uintptr_t)(p))

static int is_blk(const void *p, uint32_t magic)
{
	return p && BLK(p)->magic == magic;
}

/* ---- VARIANT helpers ---- */

VARIANT *var_new(void)
{
	/* below 2 GiB (vtbl argument markers travel as int); room for an owned VT_BYREF target */
	Blk *b = low_alloc(sizeof(Blk) + 2 * sizeof(VARIANT));
	b->magic = MAGIC_VAR;
	return (VARIANT *)(b + 1);
}

void var_free(VARIANT *v)
{
	if(!v) return;
	if(!is_blk(v, MAGIC_VAR)) { var_clear(v); return; }
	if(BLK(v)->kind == K_OWNREF) var_clear(v + 1);
	var_clear(v);
	BLK(v)->magic = 0;
	low_free(BLK(v));
}

void var_init(VARIANT *v)
{
	memset(v, 0, sizeof *v);
}

static void record_clear(Obj *ri, void *rec)
{
	VARIANT a = { .vt = VT_BYREF, .byref = rec }, *args[] = { &a };
	obj_call(ri, &IID_IRecordInfo, 4, args, 1);
	free(rec);
}

HRESULT var_clear(VARIANT *v)
{
	if(!v) return E_POINTER;
	switch(v->vt)
	{
	case VT_BSTR: bstr_free(v->bstrVal); break;
	case VT_LPWSTR: case VT_LPSTR: case VT_CLSID: free(v->byref); break;
	case VT_UNKNOWN: case VT_DISPATCH: if(v->punkVal) obj_release(v->punkVal); break;
	case VT_RECORD:
		if(v->pvRecord && v->pRecInfo) record_clear(v->pRecInfo, v->pvRecord);
		/* fall through: the record info reference is the VARIANT's in both forms */
	case VT_RECORD | VT_BYREF: if(v->pRecInfo) obj_release(v->pRecInfo); break;
	default: if((v->vt & (VT_ARRAY | VT_BYREF)) == VT_ARRAY && v->parray) sa_destroy(v->parray); break;
	}
	memset(v, 0, sizeof *v);
	return S_OK;
}

HRESULT var_copy(VARIANT *dst, const VARIANT *src)
{
	HRESULT hr = S_OK;
	*dst = *src;
	switch(src->vt)
	{
	case VT_BSTR: if(src->bstrVal) dst->bstrVal = bstr_alloc(src->bstrVal, bstr_len(src->bstrVal)); break;
	case VT_LPWSTR:
		if(src->byref)
		{
			size_t n = (wlen(src->byref) + 1) * sizeof(OLECHAR);
			dst->byref = memcpy(malloc(n), src->byref, n);
		}
		break;
	case VT_LPSTR: if(src->byref) dst->byref = strdup(src->byref); break;
	case VT_CLSID: if(src->byref) dst->byref = memcpy(malloc(sizeof(GUID)), src->byref, sizeof(GUID)); break;
	case VT_UNKNOWN: case VT_DISPATCH: if(src->punkVal) obj_addref(src->punkVal); break;
	case VT_RECORD:
		if(src->pRecInfo && src->pvRecord)
		{
			/* IRecordInfo::RecordCreateCopy(src, &copy) */
			void *rec = NULL;
			VARIANT a0 = { .vt = VT_BYREF, .byref = src->pvRecord }, a1 = { .vt = VT_BYREF, .byref = &rec };
			VARIANT *args[] = { &a0, &a1 };
			hr = obj_call(src->pRecInfo, &IID_IRecordInfo, 17, args, 2);
			dst->pvRecord = rec;
		}
		/* fall through */
	case VT_RECORD | VT_BYREF: if(src->pRecInfo) obj_addref(src->pRecInfo); break;
	default:
		if((src->vt & (VT_ARRAY | VT_BYREF)) == VT_ARRAY && src->parray)
		{
			dst->parray = NULL;
			hr = sa_copy(src->parray, &dst->parray);
			if(FAILED(hr)) var_init(dst);
		}
		break;
	}
	return hr;
}

const VARIANT *var_deref(const VARIANT *v)
{
	while(v && v->vt == (VT_BYREF | VT_VARIANT) && v->byref) v = v->byref;
	return v;
}

/* ---- own memory: value cells ---- */

static void str_free(void *s, VARTYPE vt)
{
	if(vt == VT_BSTR) bstr_free(s);
	else free(s);
}

static void *str_new(JNIEnv *env, jstring s, VARTYPE vt)
{
	if(!s) return NULL;
	if(vt == VT_LPWSTR) return w_from_jstr(env, s);
	if(vt == VT_LPSTR)
	{
		OLECHAR *w = w_from_jstr(env, s);
		char *a = ansi_from_w(w);
		free(w);
		return a;
	}
	return bstr_from_jstr(env, s);
}

static jstring str_to_j(JNIEnv *env, void *s, VARTYPE vt)
{
	if(!s) return NULL;
	if(vt == VT_LPWSTR) return jstr_from_w(env, s);
	if(vt == VT_LPSTR)
	{
		OLECHAR *w = w_from_ansi(s);
		jstring r = jstr_from_w(env, w);
		free(w);
		return r;
	}
	return jstr_from_wn(env, s, bstr_len(s));
}

static void *mem_alloc(uint32_t size)
{
	/* over-allocated: a caller that sizes a block too small must not run past it */
	Blk *b = calloc(1, sizeof(Blk) + (size * 2 > 24 ? size * 2 : 24));
	b->magic = MAGIC_MEM;
	b->size = size;
	return b + 1;
}

/* Frees what the cell owns; it is raw afterwards. */
static void cell_reset(void *c)
{
	if(!is_blk(c, MAGIC_MEM)) return;
	Blk *b = BLK(c);
	void **p = c;
	switch(b->kind)
	{
	case K_VAR: var_clear(c); break;
	case K_STR: str_free(*p, b->vt); *p = NULL; break;
	case K_UNK: if(*p) obj_release(*p); *p = NULL; break;
	case K_SA: if(*p) sa_destroy(*p); *p = NULL; break;
	case K_STRARR: for(uint32_t i = 0; i < b->count; i++) { str_free(p[i], b->vt); p[i] = NULL; } break;
	}
	b->kind = K_RAW;
}

static void *cell_take(jlong mem, int kind, VARTYPE vt)
{
	void *c = (void *)(uintptr_t)mem;
	cell_reset(c);
	if(is_blk(c, MAGIC_MEM)) { BLK(c)->kind = (uint16_t)kind; BLK(c)->vt = vt; }
	return c;
}

static void mem_free(void *c)
{
	if(is_blk(c, MAGIC_VAR)) { var_free(c); return; }
	if(!is_blk(c, MAGIC_MEM)) return;	/* not ours: never free what we did not allocate */
	cell_reset(c);
	BLK(c)->magic = 0;
	free(BLK(c));
}

/* ---- values ---- */

static size_t vt_width(VARTYPE t)
{
	switch(t & VT_TYPEMASK)
	{
	case VT_I1: case VT_UI1: return 1;
	case VT_I2: case VT_UI2: case VT_BOOL: return 2;
	case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_ERROR: case VT_HRESULT: case VT_R4: return 4;
	}
	return 8;
}

/* Stores a number at the width and in the form vt implies. */
static void put_num(void *p, VARTYPE vt, int64_t iv, double dv, int isf)
{
	switch(vt & VT_TYPEMASK)
	{
	case VT_R4: *(float *)p = isf ? (float)dv : (float)iv; return;
	case VT_R8: case VT_DATE: *(double *)p = isf ? dv : (double)iv; return;
	}
	if(isf) iv = (int64_t)dv;
	memcpy(p, &iv, vt_width(vt));
}

static const char *hr_msg(HRESULT hr)
{
	switch(hr)
	{
	case DISP_E_TYPEMISMATCH: return "Type mismatch";
	case DISP_E_OVERFLOW: return "Out of present range";
	case DISP_E_BADVARTYPE: return "Bad variable type";
	case E_POINTER: return "Invalid pointer";
	case E_INVALIDARG: return "The parameter is incorrect";
	case E_NOINTERFACE: return "No such interface supported";
	}
	return "Variant operation failed";
}

static int fail(JNIEnv *env, HRESULT hr, const char *src)
{
	set_last_hr(hr);
	throw_cje(env, hr_msg(hr), src, hr, 1);
	return 0;
}

static int npe(JNIEnv *env, const char *src)
{
	set_last_hr(E_POINTER);
	CJE_NULL(env, src);
	return 0;
}

static VARIANT *byref_var(VARTYPE vt, void *p)
{
	VARIANT *v = var_new();
	v->vt = VT_BYREF | vt;
	v->byref = p;
	return v;
}

static jlong create_num(jlong mem, VARTYPE vt, int64_t iv, double dv, int isf)
{
	if(mem)
	{
		void *c = cell_take(mem, K_RAW, vt);
		put_num(c, vt, iv, dv, isf);
		return PJ(byref_var(vt, c));
	}
	VARIANT *v = var_new();
	v->vt = vt;
	put_num(&v->llVal, vt, iv, dv, isf);
	return PJ(v);
}

static void set_num(JNIEnv *env, jlong ptr, jlong mem, VARTYPE vt, int64_t iv, double dv, int isf, const char *src)
{
	VARIANT *v = VP(ptr);
	if(!v) { npe(env, src); return; }
	var_clear(v);
	if(mem && mem != ptr)
	{
		v->byref = cell_take(mem, K_RAW, vt);
		v->vt = VT_BYREF | vt;
		put_num(v->byref, vt, iv, dv, isf);
	}
	else
	{
		v->vt = vt;
		put_num(&v->llVal, vt, iv, dv, isf);
	}
}

/* Puts a pointer value p (string, interface, SAFEARRAY) into *v by value or into the cell mem. */
static void set_ptr(VARIANT *v, jlong mem, int kind, VARTYPE vt, void *p)
{
	if(mem && mem != PJ(v))
	{
		void **c = cell_take(mem, kind, vt);
		*c = p;
		v->vt = VT_BYREF | vt;
		v->byref = c;
	}
	else
	{
		v->vt = vt;
		v->byref = p;
	}
}

/* The value of a VARIANT, by value or through VT_BYREF; *t gets its type without VT_BYREF. */
static void *val_of(VARIANT *v, VARTYPE *t)
{
	v = (VARIANT *)var_deref(v);
	*t = v->vt & ~VT_BYREF;
	if(v->vt & VT_BYREF) return v->byref;
	return v->vt == VT_DECIMAL ? (void *)v : (void *)&v->llVal;
}

/* A strict read: the value if the variant has one of the types in ok (0-terminated), else throws. */
static void *get_val(JNIEnv *env, jlong ptr, const VARTYPE *ok, const char *src, VARTYPE *pt)
{
	VARTYPE t;
	if(!ptr) { npe(env, src); return NULL; }
	void *p = val_of(VP(ptr), &t);
	for(; *ok; ok++)
		if(t == *ok)
		{
			if(!p) fail(env, E_POINTER, src);
			if(pt) *pt = t;
			return p;
		}
	fail(env, DISP_E_TYPEMISMATCH, src);
	return NULL;
}

static int to_vt(JNIEnv *env, jlong ptr, VARTYPE vt, VARIANT *out, const char *src)
{
	var_init(out);
	if(!ptr) return npe(env, src);
	HRESULT hr = var_change_type(out, VP(ptr), vt);
	return FAILED(hr) ? fail(env, hr, src) : 1;
}

#define JN(ret, name) JNIEXPORT ret JNICALL Java_com_obtenex_comjni_Variant_##name

/* ---- memory, lifetime ---- */

JN(jlong, jniMemAllocByRef)(JNIEnv *env, jclass c, jint size)
{
	return PJ(mem_alloc(size < 0 ? 0 : (uint32_t)size));
}

JN(void, jniMemFreeByRef)(JNIEnv *env, jclass c, jlong mem)
{
	mem_free((void *)(uintptr_t)mem);
}

JN(void, jniRelease)(JNIEnv *env, jclass c, jlong ptr, jlong mem)
{
	if(ptr && ptr != mem) var_free(VP(ptr));
	if(mem) mem_free((void *)(uintptr_t)mem);
}

JN(jlong, jniCreate)(JNIEnv *env, jclass c)
{
	return PJ(var_new());
}

JN(jlong, jniCreateNull)(JNIEnv *env, jclass c)
{
	VARIANT *v = var_new();
	v->vt = VT_NULL;
	return PJ(v);
}

static jlong copy_of(JNIEnv *env, jlong ptr, const char *src)
{
	if(!ptr) { npe(env, src); return 0; }
	VARIANT *v = var_new();
	HRESULT hr = var_copy(v, VP(ptr));
	if(FAILED(hr)) { var_free(v); fail(env, hr, src); return 0; }
	return PJ(v);
}

JN(jlong, jniCopy)(JNIEnv *env, jclass c, jlong mem, jlong ptr)
{
	return copy_of(env, ptr, "Variant.copy");
}

JN(jlong, jniVariantCreateCopy)(JNIEnv *env, jclass c, jlong ptr)
{
	return copy_of(env, ptr, "Variant.createCopy");
}

JN(void, jniVariantCopy)(JNIEnv *env, jclass c, jlong dest, jlong src)
{
	VARIANT tmp;
	if(!dest || !src) { npe(env, "Variant.variantCopy"); return; }
	HRESULT hr = var_copy(&tmp, VP(src));
	if(FAILED(hr)) { fail(env, hr, "Variant.variantCopy"); return; }
	var_clear(VP(dest));
	*VP(dest) = tmp;
}

JN(jlong, jniChangeType)(JNIEnv *env, jclass c, jlong mem, jlong ptr, jshort vt)
{
	if(!ptr) { npe(env, "Variant.changeType"); return 0; }
	VARIANT *v = var_new();
	HRESULT hr = var_change_type(v, VP(ptr), (VARTYPE)vt);
	if(FAILED(hr)) { var_free(v); fail(env, hr, "Variant.changeType"); return 0; }
	return PJ(v);
}

JN(void, jniClear)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.clear"); return; }
	var_clear(VP(ptr));
}

JN(void, jniSetNull)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.setNull"); return; }
	var_clear(VP(ptr));
	VP(ptr)->vt = VT_NULL;
}

JN(jshort, jniGetVt)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getVt"); return 0; }
	return (jshort)VP(ptr)->vt;
}

/* ---- numbers ---- */

JN(jlong, jniCreateByte)(JNIEnv *env, jclass c, jlong mem, jbyte b, jshort vt) { return create_num(mem, vt, b, 0, 0); }
JN(jlong, jniCreateShort)(JNIEnv *env, jclass c, jlong mem, jshort s, jshort vt) { return create_num(mem, vt, s, 0, 0); }
JN(jlong, jniCreateInt)(JNIEnv *env, jclass c, jlong mem, jint i, jshort vt) { return create_num(mem, vt, i, 0, 0); }
JN(jlong, jniCreateLong)(JNIEnv *env, jclass c, jlong mem, jlong l, jshort vt) { return create_num(mem, vt, l, 0, 0); }
JN(jlong, jniCreateFloat)(JNIEnv *env, jclass c, jlong mem, jfloat f, jshort vt) { return create_num(mem, vt, 0, f, 1); }
JN(jlong, jniCreateDouble)(JNIEnv *env, jclass c, jlong mem, jdouble d, jshort vt) { return create_num(mem, vt, 0, d, 1); }
JN(jlong, jniCreateBOOL)(JNIEnv *env, jclass c, jlong mem, jboolean b, jshort vt) { return create_num(mem, vt, b ? -1 : 0, 0, 0); }

JN(void, jniSetByte)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jbyte b, jshort vt) { set_num(env, ptr, mem, vt, b, 0, 0, "Variant.setByte"); }
JN(void, jniSetShort)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jshort s, jshort vt) { set_num(env, ptr, mem, vt, s, 0, 0, "Variant.setShort"); }
JN(void, jniSetInt)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jint i, jshort vt) { set_num(env, ptr, mem, vt, i, 0, 0, "Variant.setInt"); }
JN(void, jniSetLong)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jlong l, jshort vt) { set_num(env, ptr, mem, vt, l, 0, 0, "Variant.setLong"); }
JN(void, jniSetFloat)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jfloat f, jshort vt) { set_num(env, ptr, mem, vt, 0, f, 1, "Variant.setFloat"); }
JN(void, jniSetDouble)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jdouble d, jshort vt) { set_num(env, ptr, mem, vt, 0, d, 1, "Variant.setDouble"); }
JN(void, jniSetBOOL)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jboolean b, jshort vt) { set_num(env, ptr, mem, vt, b ? -1 : 0, 0, 0, "Variant.setBoolean"); }

/* Writes through the byref pointer of a VT_BYREF variant, keeping its vt. */
static void *ref_target(JNIEnv *env, jlong ptr, VARTYPE *t, const char *src)
{
	if(!ptr) { npe(env, src); return NULL; }
	VARIANT *v = VP(ptr);
	if(!(v->vt & VT_BYREF)) { fail(env, DISP_E_TYPEMISMATCH, src); return NULL; }
	if(!v->byref) { fail(env, E_POINTER, src); return NULL; }
	*t = v->vt & ~VT_BYREF;
	return v->byref;
}

static void set_ref_num(JNIEnv *env, jlong ptr, int64_t iv, double dv, int isf, const char *src)
{
	VARTYPE t;
	void *p = ref_target(env, ptr, &t, src);
	if(p) put_num(p, t, iv, dv, isf);
}

JN(void, jniSetRefByte)(JNIEnv *env, jclass c, jlong ptr, jbyte b) { set_ref_num(env, ptr, b, 0, 0, "Variant.setRefByte"); }
JN(void, jniSetRefShort)(JNIEnv *env, jclass c, jlong ptr, jshort s) { set_ref_num(env, ptr, s, 0, 0, "Variant.setRefShort"); }
JN(void, jniSetRefInt)(JNIEnv *env, jclass c, jlong ptr, jint i) { set_ref_num(env, ptr, i, 0, 0, "Variant.setRefInt"); }
JN(void, jniSetRefLong)(JNIEnv *env, jclass c, jlong ptr, jlong l) { set_ref_num(env, ptr, l, 0, 0, "Variant.setRefLong"); }
JN(void, jniSetRefFloat)(JNIEnv *env, jclass c, jlong ptr, jfloat f) { set_ref_num(env, ptr, 0, f, 1, "Variant.setRefFloat"); }
JN(void, jniSetRefDouble)(JNIEnv *env, jclass c, jlong ptr, jdouble d) { set_ref_num(env, ptr, 0, d, 1, "Variant.setRefDouble"); }
JN(void, jniSetRefBOOL)(JNIEnv *env, jclass c, jlong ptr, jboolean b) { set_ref_num(env, ptr, b ? -1 : 0, 0, 0, "Variant.setRefBOOL"); }

static const VARTYPE T_BOOL[] = { VT_BOOL, 0 }, T_INT[] = { VT_I4, VT_UI4, VT_INT, VT_UINT, VT_ERROR, VT_HRESULT, VT_UI8, 0 },
	T_BYTE[] = { VT_UI1, VT_I1, 0 }, T_SHORT[] = { VT_I2, VT_UI2, 0 }, T_LONG[] = { VT_I8, VT_UI8, VT_CY, 0 },
	T_FLOAT[] = { VT_R4, 0 }, T_DOUBLE[] = { VT_R8, VT_DATE, 0 }, T_STR[] = { VT_BSTR, VT_LPWSTR, VT_LPSTR, 0 },
	T_DISP[] = { VT_DISPATCH, 0 }, T_UNK[] = { VT_UNKNOWN, VT_DISPATCH, 0 }, T_DEC[] = { VT_DECIMAL, 0 };

JN(jboolean, jniGetBOOL)(JNIEnv *env, jclass c, jlong ptr)
{
	int16_t *p = get_val(env, ptr, T_BOOL, "Variant.getBoolean", NULL);
	return p && *p ? JNI_TRUE : JNI_FALSE;
}

JN(jint, jniGetInt)(JNIEnv *env, jclass c, jlong ptr)
{
	int32_t *p = get_val(env, ptr, T_INT, "Variant.getInt", NULL);	/* VT_UI8: its low 32 bits */
	return p ? *p : 0;
}

JN(jbyte, jniGetByte)(JNIEnv *env, jclass c, jlong ptr)
{
	int8_t *p = get_val(env, ptr, T_BYTE, "Variant.getByte", NULL);
	return p ? *p : 0;
}

JN(jshort, jniGetShort)(JNIEnv *env, jclass c, jlong ptr)
{
	int16_t *p = get_val(env, ptr, T_SHORT, "Variant.getShort", NULL);
	return p ? *p : 0;
}

JN(jlong, jniGetLong)(JNIEnv *env, jclass c, jlong ptr)
{
	int64_t *p = get_val(env, ptr, T_LONG, "Variant.getLong", NULL);
	return p ? *p : 0;
}

JN(jfloat, jniGetFloat)(JNIEnv *env, jclass c, jlong ptr)
{
	float *p = get_val(env, ptr, T_FLOAT, "Variant.getFloat", NULL);
	return p ? *p : 0;
}

JN(jdouble, jniGetDouble)(JNIEnv *env, jclass c, jlong ptr)
{
	double *p = get_val(env, ptr, T_DOUBLE, "Variant.getDouble", NULL);
	return p ? *p : 0;
}

/* ---- conversions ---- */

JN(jboolean, jniToBOOL)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_BOOL, &r, "Variant.toBoolean") && r.boolVal ? JNI_TRUE : JNI_FALSE;
}

JN(jint, jniToInt)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_I4, &r, "Variant.toInt") ? r.lVal : 0;
}

JN(jbyte, jniToByte)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_UI1, &r, "Variant.toByte") ? (jbyte)r.bVal : 0;
}

JN(jshort, jniToShort)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_I2, &r, "Variant.toShort") ? r.iVal : 0;
}

JN(jfloat, jniToFloat)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_R4, &r, "Variant.toFloat") ? r.fltVal : 0;
}

JN(jdouble, jniToDouble)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_R8, &r, "Variant.toDouble") ? r.dblVal : 0;
}

JN(jlong, jniToLong)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	return to_vt(env, ptr, VT_I8, &r, "Variant.toLong") ? r.llVal : 0;
}

JN(jstring, jniToBSTR)(JNIEnv *env, jclass c, jlong ptr)
{
	VARIANT r;
	if(!to_vt(env, ptr, VT_BSTR, &r, "Variant.toString")) return NULL;
	static const OLECHAR empty[1];
	jstring s = jstr_from_wn(env, r.bstrVal ? r.bstrVal : empty, bstr_len(r.bstrVal));
	var_clear(&r);
	return s;
}

/* ---- strings ---- */

JN(jlong, jniCreateBSTR)(JNIEnv *env, jclass c, jlong mem, jstring s, jshort vt)
{
	VARIANT *v = var_new();
	set_ptr(v, mem, K_STR, vt, str_new(env, s, vt));
	return PJ(v);
}

JN(void, jniSetBSTR)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jstring s, jshort vt)
{
	if(!ptr) { npe(env, "Variant.setString"); return; }
	var_clear(VP(ptr));
	set_ptr(VP(ptr), mem, K_STR, vt, str_new(env, s, vt));
}

JN(jstring, jniGetBSTR)(JNIEnv *env, jclass c, jlong ptr)
{
	VARTYPE t;
	void **p = get_val(env, ptr, T_STR, "Variant.getString", &t);
	return p ? str_to_j(env, *p, t) : NULL;
}

JN(void, jniSetRefBSTR)(JNIEnv *env, jclass c, jlong ptr, jstring s)
{
	VARTYPE t;
	void **p = ref_target(env, ptr, &t, "Variant.setRefBSTR");
	if(!p) return;
	if(t != VT_BSTR && t != VT_LPWSTR && t != VT_LPSTR) { fail(env, DISP_E_TYPEMISMATCH, "Variant.setRefBSTR"); return; }
	str_free(*p, t);
	*p = str_new(env, s, t);
}

/* ---- interfaces ---- */

JN(jlong, jniCreateDispatch)(JNIEnv *env, jclass c, jlong mem, jlong p, jshort vt)
{
	VARIANT *v = var_new();
	set_ptr(v, mem, K_UNK, vt, OBJ(p));
	return PJ(v);
}

JN(jlong, jniCreateUnknown)(JNIEnv *env, jclass c, jlong mem, jlong p, jshort vt)
{
	VARIANT *v = var_new();
	set_ptr(v, mem, K_UNK, vt, OBJ(p));
	return PJ(v);
}

JN(void, jniSetDispatch)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jlong p, jshort vt)
{
	if(!ptr) { npe(env, "Variant.setDispatch"); return; }
	var_clear(VP(ptr));
	set_ptr(VP(ptr), mem, K_UNK, vt, OBJ(p));
}

JN(void, jniSetUnknown)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jlong p, jshort vt)
{
	if(!ptr) { npe(env, "Variant.setUnknown"); return; }
	var_clear(VP(ptr));
	set_ptr(VP(ptr), mem, K_UNK, vt, OBJ(p));
}

JN(jlong, jniGetDispatch)(JNIEnv *env, jclass c, jlong ptr)
{
	Obj **p = get_val(env, ptr, T_DISP, "Variant.getDispatch", NULL);
	return p ? PJ(*p) : 0;
}

JN(jlong, jniGetUnknown)(JNIEnv *env, jclass c, jlong ptr)
{
	Obj **p = get_val(env, ptr, T_UNK, "Variant.getUnknown", NULL);
	return p ? PJ(*p) : 0;
}

JN(jlong, jniDetachUnknown)(JNIEnv *env, jclass c, jlong ptr)
{
	Obj **p = get_val(env, ptr, T_UNK, "Variant.detachUnknown", NULL);
	if(!p) return 0;
	Obj *o = *p;
	*p = NULL;
	return PJ(o);
}

static void set_ref_obj(JNIEnv *env, jlong ptr, jlong o, const char *src)
{
	VARTYPE t;
	Obj **p = ref_target(env, ptr, &t, src);
	if(!p) return;
	if(t != VT_UNKNOWN && t != VT_DISPATCH) { fail(env, DISP_E_TYPEMISMATCH, src); return; }
	if(o) obj_addref(OBJ(o));
	if(*p) obj_release(*p);
	*p = OBJ(o);
}

JN(void, jniSetRefDispatch)(JNIEnv *env, jclass c, jlong ptr, jlong p) { set_ref_obj(env, ptr, p, "Variant.setRefDispatch"); }
JN(void, jniSetRefUnknown)(JNIEnv *env, jclass c, jlong ptr, jlong p) { set_ref_obj(env, ptr, p, "Variant.setRefUnknown"); }

/* ---- SAFEARRAYs ---- */

static VARTYPE sa_vt(SAFEARRAY *sa)
{
	return VT_ARRAY | (sa ? sa_vartype(sa) : VT_VARIANT);
}

/* The VARIANT gets a copy: a Java SafeArray passed to new Variant(sa, ..) or setSafeArray keeps and
 * destroys its own array (SafeArray.detachAndRelease releases it right after). */
static void set_sa(JNIEnv *env, VARIANT *v, jlong mem, jlong p, const char *src)
{
	SAFEARRAY *sa = (SAFEARRAY *)(uintptr_t)p, *copy = NULL;
	if(sa) { HRESULT hr = sa_copy(sa, &copy); if(FAILED(hr)) { fail(env, hr, src); return; } }
	var_clear(v);
	set_ptr(v, mem, K_SA, sa_vt(sa), copy);
}

JN(jlong, jniCreateSA)(JNIEnv *env, jclass c, jlong mem, jlong p)
{
	VARIANT *v = var_new();
	set_sa(env, v, mem, p, "Variant(SafeArray)");
	if((*env)->ExceptionCheck(env)) { var_free(v); return 0; }
	return PJ(v);
}

JN(void, jniSetSA)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jlong p)
{
	if(!ptr) { npe(env, "Variant.setSafeArray"); return; }
	set_sa(env, VP(ptr), mem, p, "Variant.setSafeArray");
}

JN(jlong, jniGetSA)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getSafeArray"); return 0; }
	const VARIANT *v = var_deref(VP(ptr));
	if(!(v->vt & VT_ARRAY)) { fail(env, DISP_E_TYPEMISMATCH, "Variant.getSafeArray"); return 0; }
	SAFEARRAY *sa = (v->vt & VT_BYREF) ? (v->byref ? *(SAFEARRAY **)v->byref : NULL) : v->parray, *copy = NULL;
	if(!sa) return 0;
	HRESULT hr = sa_copy(sa, &copy);
	if(FAILED(hr)) { fail(env, hr, "Variant.getSafeArray"); return 0; }
	return PJ(copy);
}

JN(void, jniSetRefSA)(JNIEnv *env, jclass c, jlong ptr, jlong p)
{
	VARTYPE t;
	SAFEARRAY **pp = ref_target(env, ptr, &t, "Variant.setRefSA"), *copy = NULL;
	if(!pp) return;
	if(!(t & VT_ARRAY)) { fail(env, DISP_E_TYPEMISMATCH, "Variant.setRefSA"); return; }
	if(p) { HRESULT hr = sa_copy((SAFEARRAY *)(uintptr_t)p, &copy); if(FAILED(hr)) { fail(env, hr, "Variant.setRefSA"); return; } }
	if(*pp) sa_destroy(*pp);
	*pp = copy;
}

/* ---- VARIANT references ---- */

JN(jlong, jniCreateVariant)(JNIEnv *env, jclass c, jlong mem, jlong p)
{
	VARIANT *v = var_new(), *target;
	if(mem) target = cell_take(mem, K_VAR, VT_VARIANT);
	else { BLK(v)->kind = K_OWNREF; target = v + 1; }	/* the wrapper has no memory: the VARIANT owns it */
	var_init(target);
	HRESULT hr = p ? var_copy(target, VP(p)) : S_OK;
	v->vt = VT_BYREF | VT_VARIANT;
	v->byref = target;
	if(FAILED(hr)) { var_free(v); fail(env, hr, "Variant.createVariant"); return 0; }
	return PJ(v);
}

JN(void, jniSetVariant)(JNIEnv *env, jclass c, jlong ptr, jlong mem, jlong p)
{
	VARIANT tmp;
	var_init(&tmp);
	if(!ptr) { npe(env, "Variant.setVariant"); return; }
	HRESULT hr = p ? var_copy(&tmp, VP(p)) : S_OK;
	if(FAILED(hr)) { fail(env, hr, "Variant.setVariant"); return; }
	var_clear(VP(ptr));
	if(mem && mem != ptr)
	{
		VARIANT *t = cell_take(mem, K_VAR, VT_VARIANT);
		*t = tmp;
		VP(ptr)->vt = VT_BYREF | VT_VARIANT;
		VP(ptr)->byref = t;
	}
	else *VP(ptr) = tmp;
}

JN(void, jniSetRefVariant)(JNIEnv *env, jclass c, jlong ptr, jlong p)
{
	VARTYPE t;
	VARIANT tmp, *target = ref_target(env, ptr, &t, "Variant.setRefVariant");
	if(!target) return;
	if(t != VT_VARIANT) { fail(env, DISP_E_TYPEMISMATCH, "Variant.setRefVariant"); return; }
	var_init(&tmp);
	HRESULT hr = p ? var_copy(&tmp, VP(p)) : S_OK;
	if(FAILED(hr)) { fail(env, hr, "Variant.setRefVariant"); return; }
	var_clear(target);
	*target = tmp;
}

JN(jlong, jniGetVariant)(JNIEnv *env, jclass c, jlong mem, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getVariant"); return 0; }
	VARIANT *v = VP(ptr);
	if(v->vt != (VT_BYREF | VT_VARIANT) || !v->byref) return 0;
	return copy_of(env, PJ(v->byref), "Variant.getVariant");
}

JN(jlong, jniGetRefVariant)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getRefVariant"); return 0; }
	if(VP(ptr)->vt != (VT_BYREF | VT_VARIANT)) { fail(env, DISP_E_TYPEMISMATCH, "Variant.getRefVariant"); return 0; }
	return PJ(VP(ptr)->byref);
}

/* ---- raw by-reference wrappers ---- */

JN(jlong, jniCreateByRef)(JNIEnv *env, jclass c, jlong mem)
{
	return PJ(byref_var(0, (void *)(uintptr_t)mem));
}

JN(jlong, jniCreateByRefV)(JNIEnv *env, jclass c, jlong mem, jshort vt)
{
	return PJ(byref_var(vt, (void *)(uintptr_t)mem));
}

JN(jlong, jniCreateByRefEx)(JNIEnv *env, jclass c, jlong mem, jlong pp)
{
	if(mem) *(void **)cell_take(mem, K_RAW, 0) = (void *)(uintptr_t)pp;
	return PJ(byref_var(0, (void *)(uintptr_t)mem));
}

JN(jlong, jniGetByRef)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getByRef"); return 0; }
	if(!(VP(ptr)->vt & VT_BYREF)) { fail(env, DISP_E_TYPEMISMATCH, "Variant.getByRef"); return 0; }
	return PJ(VP(ptr)->byref);
}

JN(jlong, jniGetByRefContent)(JNIEnv *env, jclass c, jlong ptr)
{
	VARTYPE t;
	void **p = ref_target(env, ptr, &t, "Variant.getPPVoidReturnValue");
	return p ? PJ(*p) : 0;
}

/* ---- C-style arrays: the data in the wrapper's block, the VARIANT points at it ---- */

static void *carray_cell(JNIEnv *env, jlong mem, size_t bytes, int kind, VARTYPE vt)
{
	if(!mem) { npe(env, "Variant.wrapCStyleArray"); return NULL; }
	void *c = (void *)(uintptr_t)mem;
	if(is_blk(c, MAGIC_MEM) && BLK(c)->size < bytes)
	{
		fail(env, E_INVALIDARG, "Variant.wrapCStyleArray");	/* the block Java reserved cannot hold the array */
		return NULL;
	}
	return cell_take(mem, kind, vt);
}

#define CARRAY(Name, JArr, Elem, Setter, size) \
	JN(jlong, jniCreate##Name##CArray)(JNIEnv *env, jclass c, jlong mem, JArr a, jshort vt) \
	{ \
		jsize n = (*env)->GetArrayLength(env, a); \
		void *p = carray_cell(env, mem, (size_t)n * size, K_RAW, vt); \
		if(!p) return 0; \
		(*env)->Setter(env, a, 0, n, (Elem *)p); \
		return PJ(byref_var(vt, p)); \
	}
CARRAY(Double, jdoubleArray, jdouble, GetDoubleArrayRegion, 8)
CARRAY(Int, jintArray, jint, GetIntArrayRegion, 4)
CARRAY(Short, jshortArray, jshort, GetShortArrayRegion, 2)
CARRAY(Byte, jbyteArray, jbyte, GetByteArrayRegion, 1)
CARRAY(Long, jlongArray, jlong, GetLongArrayRegion, 8)

JN(jlong, jniCreateFloatCArray)(JNIEnv *env, jclass c, jlong mem, jfloatArray a)
{
	jsize n = (*env)->GetArrayLength(env, a);
	void *p = carray_cell(env, mem, (size_t)n * 4, K_RAW, VT_R4);
	if(!p) return 0;
	(*env)->GetFloatArrayRegion(env, a, 0, n, p);
	return PJ(byref_var(VT_R4, p));
}

JN(jlong, jniCreateBoolCArray)(JNIEnv *env, jclass c, jlong mem, jbooleanArray a)
{
	jsize n = (*env)->GetArrayLength(env, a);
	int16_t *p = carray_cell(env, mem, (size_t)n * 2, K_RAW, VT_BOOL);
	if(!p) return 0;
	jboolean *b = (*env)->GetBooleanArrayElements(env, a, NULL);
	for(jsize i = 0; i < n; i++) p[i] = b[i] ? VARIANT_TRUE : VARIANT_FALSE;
	(*env)->ReleaseBooleanArrayElements(env, a, b, JNI_ABORT);
	return PJ(byref_var(VT_BOOL, p));
}

JN(jlong, jniCreateStringCArray)(JNIEnv *env, jclass c, jlong mem, jobjectArray a, jshort vt)
{
	jsize n = (*env)->GetArrayLength(env, a);
	void **p = carray_cell(env, mem, (size_t)n * sizeof(void *), K_STRARR, vt);
	if(!p) return 0;
	if(is_blk(p, MAGIC_MEM)) BLK(p)->count = (uint32_t)n;
	for(jsize i = 0; i < n; i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, a, i);
		p[i] = str_new(env, s, vt);
		(*env)->DeleteLocalRef(env, s);
	}
	return PJ(byref_var(vt, p));
}

JN(jlong, jniCreateUnknownCArray)(JNIEnv *env, jclass c, jlong mem, jlongArray a, jshort vt)
{
	/* borrowed pointers (getPtr): the block does not own them */
	jsize n = (*env)->GetArrayLength(env, a);
	void *p = carray_cell(env, mem, (size_t)n * 8, K_RAW, vt);
	if(!p) return 0;
	(*env)->GetLongArrayRegion(env, a, 0, n, p);
	return PJ(byref_var(vt, p));
}

static void *carray_of(JNIEnv *env, jlong ptr)
{
	VARTYPE t;
	return ref_target(env, ptr, &t, "Variant.getCStyleArrayValues");
}

#define CARRAY_GET(Name, JArr, Elem, Setter) \
	JN(void, jniGet##Name##ArrayValues)(JNIEnv *env, jclass c, jlong ptr, JArr a) \
	{ \
		void *p = carray_of(env, ptr); \
		if(p) (*env)->Setter(env, a, 0, (*env)->GetArrayLength(env, a), (const Elem *)p); \
	}
CARRAY_GET(Byte, jbyteArray, jbyte, SetByteArrayRegion)
CARRAY_GET(Float, jfloatArray, jfloat, SetFloatArrayRegion)
CARRAY_GET(Short, jshortArray, jshort, SetShortArrayRegion)
CARRAY_GET(Int, jintArray, jint, SetIntArrayRegion)
CARRAY_GET(Double, jdoubleArray, jdouble, SetDoubleArrayRegion)
CARRAY_GET(Long, jlongArray, jlong, SetLongArrayRegion)

JN(void, jniGetBoolArrayValues)(JNIEnv *env, jclass c, jlong ptr, jbooleanArray a)
{
	int16_t *p = carray_of(env, ptr);
	if(!p) return;
	jsize n = (*env)->GetArrayLength(env, a);
	for(jsize i = 0; i < n; i++)
	{
		jboolean b = p[i] ? JNI_TRUE : JNI_FALSE;
		(*env)->SetBooleanArrayRegion(env, a, i, 1, &b);
	}
}

JN(void, jniDetachStringArrayValues)(JNIEnv *env, jclass c, jlong ptr, jobjectArray a)
{
	void **p = carray_of(env, ptr);
	if(!p) return;
	VARTYPE t = VP(ptr)->vt & VT_TYPEMASK;
	jsize n = (*env)->GetArrayLength(env, a);
	for(jsize i = 0; i < n; i++)
	{
		jstring s = str_to_j(env, p[i], t);
		(*env)->SetObjectArrayElement(env, a, i, s);
		if(s) (*env)->DeleteLocalRef(env, s);
		str_free(p[i], t);
		p[i] = NULL;
	}
}

JN(void, jniDetachUnknownArrayValues)(JNIEnv *env, jclass c, jlong ptr, jlongArray a)
{
	void **p = carray_of(env, ptr);
	if(!p) return;
	jsize n = (*env)->GetArrayLength(env, a);
	for(jsize i = 0; i < n; i++)
	{
		jlong v = PJ(p[i]);
		(*env)->SetLongArrayRegion(env, a, i, 1, &v);
		p[i] = NULL;
	}
}

/* ---- GUIDs ---- */

JN(jlong, jniCreateGuid)(JNIEnv *env, jclass c, jlong mem, jobject guid, jboolean byRef)
{
	GUID g;
	memset(&g, 0, sizeof g);
	if(guid && !guid_from_j(env, guid, &g)) return 0;
	if(byRef && mem)
		return PJ(byref_var(VT_CLSID, memcpy(cell_take(mem, K_RAW, VT_CLSID), &g, sizeof g)));
	VARIANT *v = var_new();
	v->vt = VT_CLSID;
	v->byref = memcpy(malloc(sizeof g), &g, sizeof g);
	return PJ(v);
}

JN(jobject, jniGetGuid)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getGuid"); return NULL; }
	const VARIANT *v = var_deref(VP(ptr));
	if((v->vt & ~VT_BYREF) != VT_CLSID) { fail(env, DISP_E_TYPEMISMATCH, "Variant.getGuid"); return NULL; }
	return v->byref ? guid_to_j(env, v->byref) : NULL;
}

/* ---- DECIMAL <-> java.math.BigDecimal ---- */

JN(jlong, jniCreateDecimal)(JNIEnv *env, jclass c, jlong mem, jobject value)
{
	if(!value) { npe(env, "Variant.createDecimal"); return 0; }
	jclass cls = (*env)->GetObjectClass(env, value);
	jstring s = (*env)->CallObjectMethod(env, value, (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
	if((*env)->ExceptionCheck(env)) return 0;
	VARIANT str = { .vt = VT_BSTR }, d;
	str.bstrVal = bstr_from_jstr(env, s);
	var_init(&d);
	HRESULT hr = var_change_type(&d, &str, VT_DECIMAL);
	var_clear(&str);
	if(FAILED(hr)) { fail(env, hr, "Variant.createDecimal"); return 0; }
	if(mem)
	{
		d.vt = 0;	/* DECIMAL.wReserved */
		return PJ(byref_var(VT_DECIMAL, memcpy(cell_take(mem, K_RAW, VT_DECIMAL), &d, 16)));
	}
	VARIANT *v = var_new();
	*v = d;
	return PJ(v);
}

JN(jobject, jniGetDecimal)(JNIEnv *env, jclass c, jlong ptr)
{
	const uint8_t *b = get_val(env, ptr, T_DEC, "Variant.getDecimal", NULL);
	if(!b) return NULL;
	uint32_t hi;
	uint64_t lo;
	memcpy(&hi, b + 4, 4);
	memcpy(&lo, b + 8, 8);
	unsigned __int128 m = ((unsigned __int128)hi << 64) | lo;
	char digits[48], *o = digits + sizeof digits - 1;
	*o = 0;
	do { *--o = (char)('0' + (int)(m % 10)); m /= 10; } while(m);
	if(b[3] & 0x80) *--o = '-';
	jclass bi = (*env)->FindClass(env, "java/math/BigInteger"), bd = (*env)->FindClass(env, "java/math/BigDecimal");
	jobject unscaled = (*env)->NewObject(env, bi, (*env)->GetMethodID(env, bi, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, o));
	if(!unscaled) return NULL;
	return (*env)->NewObject(env, bd, (*env)->GetMethodID(env, bd, "<init>", "(Ljava/math/BigInteger;I)V"), unscaled, (jint)b[2]);
}

/* ---- records ---- */

JN(jlong, jniGetRecordInfo)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getRecordInfo"); return 0; }
	const VARIANT *v = var_deref(VP(ptr));
	if((v->vt & ~VT_BYREF) != VT_RECORD) { fail(env, DISP_E_TYPEMISMATCH, "Variant.getRecordInfo"); return 0; }
	return PJ(v->pRecInfo);
}

JN(jlong, jniGetRecord)(JNIEnv *env, jclass c, jlong ptr)
{
	if(!ptr) { npe(env, "Variant.getRecord"); return 0; }
	const VARIANT *v = var_deref(VP(ptr));
	if((v->vt & ~VT_BYREF) != VT_RECORD) { fail(env, DISP_E_TYPEMISMATCH, "Variant.getRecord"); return 0; }
	return PJ(v->pvRecord);
}

JN(void, jniSetRecord)(JNIEnv *env, jclass c, jlong ptr, jlong ri, jlong rec, jboolean byRef, jboolean clear)
{
	VARIANT *v = VP(ptr);
	if(!v) return;
	if(clear) var_clear(v);
	if(ri) obj_addref(OBJ(ri));
	v->vt = VT_RECORD | (byRef ? VT_BYREF : 0);
	v->pvRecord = (void *)(uintptr_t)rec;
	v->pRecInfo = OBJ(ri);
}

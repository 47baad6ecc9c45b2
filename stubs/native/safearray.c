/*
 * STAND-IN: SAFEARRAYs for the stand-in of the bridge's native half (libizmjnicom64) on Linux:
 * what OLE automation's SafeArray* functions do (create, destroy, copy, bounds, elements), the
 * sa_* helpers of izm.h and the natives of com.obtenex.comjni.SafeArray. Not the product's
 * native library; see README.md.
 * Descriptor: the 64-bit SAFEARRAY of izm.h, bounds in the order Java gives the dimensions;
 * a hidden 16-byte header before it keeps the element VARTYPE (at -4) and the IRecordInfo (at -16).
 * Subscript i belongs to dimension i; dimension 0 varies fastest in the flat element storage.
 */
#include "izm.h"
#include <stdlib.h>

#define DISP_E_ARRAYISLOCKED ((HRESULT)0x8002000D)
enum { FADF_RECORD = 0x20, FADF_HAVEVARTYPE = 0x80, FADF_BSTR = 0x100, FADF_UNKNOWN = 0x200,
	FADF_DISPATCH = 0x400, FADF_VARIANT = 0x800 };

typedef struct SaHead { Obj *rec; uint32_t unused; uint32_t vt; } SaHead;
#define HEAD(sa) ((SaHead *)(sa) - 1)
#define SRC "SafeArray"

static uint32_t elem_size(VARTYPE vt)
{
	switch(vt)
	{
	case VT_I1: case VT_UI1: return 1;
	case VT_I2: case VT_UI2: case VT_BOOL: return 2;
	case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR: case VT_HRESULT: return 4;
	case VT_I8: case VT_UI8: case VT_R8: case VT_DATE: case VT_CY: case VT_BSTR: case VT_DISPATCH:
	case VT_UNKNOWN: return 8;
	case VT_DECIMAL: return 16;
	case VT_VARIANT: return 24;
	}
	return 0;
}

/* Which Java type reads an element type: the letters of JNI signatures, 'T' text, 'V' VARIANT, 'U' interface. */
static char family(VARTYPE vt)
{
	switch(vt)
	{
	case VT_BOOL: return 'Z';
	case VT_I1: case VT_UI1: return 'B';
	case VT_I2: case VT_UI2: return 'S';
	case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_ERROR: case VT_HRESULT: return 'I';
	case VT_I8: case VT_UI8: case VT_CY: return 'J';
	case VT_R4: return 'F';
	case VT_R8: case VT_DATE: return 'D';
	case VT_BSTR: return 'T';
	case VT_VARIANT: return 'V';
	case VT_UNKNOWN: case VT_DISPATCH: return 'U';
	}
	return 0;
}

/* IRecordInfo slots as IRecordInfoJCW numbers them: records are passed as by-reference wrappers. */
static HRESULT rec_call(Obj *rec, int slot, void *a, void *b)
{
	VARIANT x = { .vt = VT_BYREF, .byref = a }, y = { .vt = VT_BYREF, .byref = b };
	VARIANT *args[2] = { &x, &y };
	return obj_call(rec, &IID_IRecordInfo, slot, args, b ? 2 : 1);
}

static SAFEARRAY *sa_new(VARTYPE vt, int dims, const SAFEARRAYBOUND *b, uint32_t cb, Obj *rec)
{
	if(dims < 1 || !cb) return NULL;
	SaHead *h = calloc(1, sizeof(SaHead) + sizeof(SAFEARRAY) + (dims - 1) * sizeof(SAFEARRAYBOUND));
	SAFEARRAY *sa = (SAFEARRAY *)(h + 1);
	h->vt = vt;
	if((h->rec = rec)) obj_addref(rec);
	sa->cDims = (uint16_t)dims;
	sa->cbElements = cb;
	sa->fFeatures = FADF_HAVEVARTYPE | (vt == VT_BSTR ? FADF_BSTR : vt == VT_UNKNOWN ? FADF_UNKNOWN :
		vt == VT_DISPATCH ? FADF_DISPATCH : vt == VT_VARIANT ? FADF_VARIANT : vt == VT_RECORD ? FADF_RECORD : 0);
	memcpy(sa->rgsabound, b, dims * sizeof(SAFEARRAYBOUND));
	sa->pvData = calloc(sa_count(sa) + 1, cb);
	return sa;
}

SAFEARRAY *sa_create(VARTYPE vt, int dims, const SAFEARRAYBOUND *b)
{
	return sa_new(vt, dims, b, elem_size(vt), NULL);
}

VARTYPE sa_vartype(SAFEARRAY *sa) { return (VARTYPE)HEAD(sa)->vt; }

uint32_t sa_count(SAFEARRAY *sa)
{
	uint32_t n = 1;
	for(int i = 0; i < sa->cDims; i++) n *= sa->rgsabound[i].cElements;
	return n;
}

/* Frees what elements from..from+n own (BSTRs, VARIANTs, interfaces, records) and zeroes them. */
static void sa_clear_elems(SAFEARRAY *sa, uint32_t from, uint32_t n)
{
	uint8_t *p = (uint8_t *)sa->pvData + (size_t)from * sa->cbElements;
	for(uint32_t i = 0; i < n; i++, p += sa->cbElements)
		switch(sa_vartype(sa))
		{
		case VT_BSTR: bstr_free(*(BSTR *)p); *(BSTR *)p = NULL; break;
		case VT_VARIANT: var_clear((VARIANT *)p); break;
		case VT_UNKNOWN: case VT_DISPATCH: if(*(Obj **)p) obj_release(*(Obj **)p); *(Obj **)p = NULL; break;
		case VT_RECORD: rec_call(HEAD(sa)->rec, 4, p, NULL); break;
		}
}

HRESULT sa_destroy(SAFEARRAY *sa)
{
	if(!sa) return S_OK;
	if(sa->cLocks) return DISP_E_ARRAYISLOCKED;
	sa_clear_elems(sa, 0, sa_count(sa));
	if(HEAD(sa)->rec) obj_release(HEAD(sa)->rec);
	free(sa->pvData);
	free(HEAD(sa));
	return S_OK;
}

HRESULT sa_copy(SAFEARRAY *src, SAFEARRAY **dst)
{
	*dst = NULL;
	if(!src) return S_OK;
	SAFEARRAY *sa = sa_new(sa_vartype(src), src->cDims, src->rgsabound, src->cbElements, HEAD(src)->rec);
	uint32_t n = sa_count(src), cb = src->cbElements;
	HRESULT hr = S_OK;
	for(uint32_t i = 0; i < n && SUCCEEDED(hr); i++)
	{
		uint8_t *s = (uint8_t *)src->pvData + (size_t)i * cb, *d = (uint8_t *)sa->pvData + (size_t)i * cb;
		switch(sa_vartype(src))
		{
		case VT_BSTR: if(*(BSTR *)s) *(BSTR *)d = bstr_alloc(*(BSTR *)s, bstr_len(*(BSTR *)s)); break;
		case VT_VARIANT: hr = var_copy((VARIANT *)d, (VARIANT *)s); break;
		case VT_UNKNOWN: case VT_DISPATCH: if((*(Obj **)d = *(Obj **)s)) obj_addref(*(Obj **)d); break;
		case VT_RECORD: hr = rec_call(HEAD(src)->rec, 5, s, d); break;
		default: memcpy(d, s, cb);
		}
	}
	if(FAILED(hr)) sa_destroy(sa);
	else *dst = sa;
	return hr;
}

/* ---- JNI helpers ---- */

#define SA(p) ((SAFEARRAY *)(uintptr_t)(p))
#define PTR(p) ((void *)(uintptr_t)(p))

static SAFEARRAY *sa_of(JNIEnv *env, jlong p)
{
	if(!p) CJE_NULL(env, SRC);
	return SA(p);
}

/* The element the subscripts name (one per dimension), after the element type check; NULL when it threw. */
static void *elem(JNIEnv *env, jlong p, const jint *idx, int n, char fam)
{
	SAFEARRAY *sa = sa_of(env, p);
	if(!sa) return NULL;
	HRESULT hr = fam && family(sa_vartype(sa)) != fam ? DISP_E_TYPEMISMATCH : n != sa->cDims ? DISP_E_BADINDEX : S_OK;
	size_t flat = 0, stride = 1;
	for(int i = 0; i < n && SUCCEEDED(hr); i++)
	{
		int64_t k = (int64_t)idx[i] - sa->rgsabound[i].lLbound;
		if(k < 0 || k >= sa->rgsabound[i].cElements) hr = DISP_E_BADINDEX;
		flat += k * stride;
		stride *= sa->rgsabound[i].cElements;
	}
	if(check_hr(env, hr, SRC)) return NULL;
	return (uint8_t *)sa->pvData + flat * sa->cbElements;
}

static void *elem1(JNIEnv *env, jlong p, jint i, char fam) { return elem(env, p, &i, 1, fam); }

static void *elemN(JNIEnv *env, jlong p, jintArray a, char fam)
{
	if(!a) { CJE_NULL(env, SRC); return NULL; }
	jint n = (*env)->GetArrayLength(env, a), idx[n + 1];
	(*env)->GetIntArrayRegion(env, a, 0, n, idx);
	return elem(env, p, idx, n, fam);
}

/* Flat range start..start+*count of the elements ((0,0) = all); NULL when it threw. */
static uint8_t *range(JNIEnv *env, jlong p, jint start, jint *count, int all, char fam)
{
	SAFEARRAY *sa = sa_of(env, p);
	if(!sa) return NULL;
	uint32_t total = sa_count(sa);
	if(all && !start && !*count) *count = (jint)total;
	HRESULT hr = family(sa_vartype(sa)) != fam ? DISP_E_TYPEMISMATCH :
		start < 0 || *count < 0 || (int64_t)start + *count > total ? DISP_E_BADINDEX : S_OK;
	if(check_hr(env, hr, SRC)) return NULL;
	return (uint8_t *)sa->pvData + (size_t)start * sa->cbElements;
}

/* The Java array part offset..offset+count must exist. */
static int java_range(JNIEnv *env, jarray a, jint offset, jint count)
{
	if(!a) { CJE_NULL(env, SRC); return 0; }
	if(offset < 0 || (int64_t)offset + count > (*env)->GetArrayLength(env, a)) { check_hr(env, E_INVALIDARG, SRC); return 0; }
	return 1;
}

static jlong vector(JNIEnv *env, jarray a, VARTYPE vt, char fam, SAFEARRAY **out)
{
	*out = NULL;
	if(!a) { CJE_NULL(env, SRC); return 0; }
	SAFEARRAYBOUND b = { (uint32_t)(*env)->GetArrayLength(env, a), 0 };
	if(check_hr(env, family(vt) == fam ? S_OK : DISP_E_TYPEMISMATCH, SRC)) return 0;
	*out = sa_create(vt, 1, &b);
	return (jlong)(uintptr_t)*out;
}

/* ---- create, destroy, bounds ---- */

static jlong create(JNIEnv *env, jintArray cElems, jintArray lower, VARTYPE vt, Obj *rec)
{
	if(!cElems || !lower) { CJE_NULL(env, SRC); return 0; }
	int n = (*env)->GetArrayLength(env, cElems);
	if(n != (*env)->GetArrayLength(env, lower) || n < 1) { check_hr(env, E_INVALIDARG, SRC); return 0; }
	jint c[n], l[n];
	SAFEARRAYBOUND b[n];
	(*env)->GetIntArrayRegion(env, cElems, 0, n, c);
	(*env)->GetIntArrayRegion(env, lower, 0, n, l);
	for(int i = 0; i < n; i++)
	{
		if(c[i] < 0) { check_hr(env, E_INVALIDARG, SRC); return 0; }
		b[i] = (SAFEARRAYBOUND){ (uint32_t)c[i], l[i] };
	}
	uint32_t cb = elem_size(vt);
	if(rec)
	{
		VARIANT size = { .vt = VT_BYREF | VT_UI4, .byref = &cb };
		VARIANT *args[1] = { &size };
		if(check_hr(env, obj_call(rec, &IID_IRecordInfo, 8, args, 1), SRC)) return 0;
	}
	SAFEARRAY *sa = sa_new(vt, n, b, cb, rec);
	if(check_hr(env, sa ? S_OK : DISP_E_BADVARTYPE, SRC)) return 0;
	return (jlong)(uintptr_t)sa;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreate(JNIEnv *env, jclass c, jintArray cElems, jintArray lowerBounds, jshort vt)
{
	return create(env, cElems, lowerBounds, (VARTYPE)vt, NULL);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateEx(JNIEnv *env, jclass c, jintArray cElems, jintArray lowerBounds, jlong ptrRecordInfo)
{
	if(!ptrRecordInfo) { CJE_NULL(env, SRC); return 0; }
	return create(env, cElems, lowerBounds, VT_RECORD, PTR(ptrRecordInfo));
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_SafeArray_jniDestroy(JNIEnv *env, jclass c, jlong p)
{
	if(!sa_of(env, p)) return E_POINTER;
	HRESULT hr = sa_destroy(SA(p));
	check_hr(env, hr, SRC);
	return hr;
}

JNIEXPORT jshort JNICALL Java_com_obtenex_comjni_SafeArray_jnigetvt(JNIEnv *env, jclass c, jlong p)
{
	if(!sa_of(env, p)) return 0;
	set_last_hr(S_OK);
	return (jshort)sa_vartype(SA(p));
}

/* The bound of dimension dim; NULL when it threw. */
static SAFEARRAYBOUND *bound(JNIEnv *env, jlong p, jint dim)
{
	if(!sa_of(env, p) || check_hr(env, dim < 0 || dim >= SA(p)->cDims ? DISP_E_BADINDEX : S_OK, SRC)) return NULL;
	return &SA(p)->rgsabound[dim];
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_SafeArray_jnigetLBound(JNIEnv *env, jclass c, jlong p, jint dim)
{
	SAFEARRAYBOUND *b = bound(env, p, dim);
	return b ? b->lLbound : 0;
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_SafeArray_jnigetUBound(JNIEnv *env, jclass c, jlong p, jint dim)
{
	SAFEARRAYBOUND *b = bound(env, p, dim);
	return b ? (jint)(b->lLbound + (int64_t)b->cElements - 1) : 0;
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_SafeArray_jnigetDim(JNIEnv *env, jclass c, jlong p)
{
	return p ? SA(p)->cDims : 0;
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_SafeArray_jniGetSize(JNIEnv *env, jclass c, jlong p, jint dim)
{
	HRESULT hr = !p || dim < 0 || dim >= SA(p)->cDims ? DISP_E_BADINDEX : S_OK;
	set_last_hr(hr);
	return SUCCEEDED(hr) ? (jint)SA(p)->rgsabound[dim].cElements : 0;
}

JNIEXPORT jintArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetBounds(JNIEnv *env, jclass c, jlong p)
{
	SAFEARRAY *sa = sa_of(env, p);
	if(!sa) return NULL;
	jint b[2 * sa->cDims];
	for(int i = 0; i < sa->cDims; i++) { b[2 * i] = sa->rgsabound[i].lLbound; b[2 * i + 1] = (jint)sa->rgsabound[i].cElements; }
	jintArray r = (*env)->NewIntArray(env, 2 * sa->cDims);
	(*env)->SetIntArrayRegion(env, r, 0, 2 * sa->cDims, b);
	set_last_hr(S_OK);
	return r;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCopy(JNIEnv *env, jclass c, jlong p)
{
	SAFEARRAY *r = NULL;
	if(!sa_of(env, p) || check_hr(env, sa_copy(SA(p), &r), SRC)) return 0;
	return (jlong)(uintptr_t)r;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIRecordInfo(JNIEnv *env, jclass c, jlong p)
{
	if(!sa_of(env, p)) return 0;
	Obj *rec = HEAD(SA(p))->rec;
	if(rec) obj_addref(rec);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)rec;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniAccessData(JNIEnv *env, jclass c, jlong p)
{
	if(!sa_of(env, p)) return 0;
	SA(p)->cLocks++;
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)SA(p)->pvData;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniUnaccessData(JNIEnv *env, jclass c, jlong p)
{
	if(!sa_of(env, p) || check_hr(env, SA(p)->cLocks ? S_OK : E_UNEXPECTED, SRC)) return;
	SA(p)->cLocks--;
}

/* ---- numbers: vectors and single elements ---- */

#define SA_NUM(Name, Jt, Arr, Ct, Fam) \
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreate##Name##Vector(JNIEnv *env, jclass c, Jt##Array a, jshort vt) \
{ \
	SAFEARRAY *sa; \
	jlong r = vector(env, a, (VARTYPE)vt, Fam, &sa); \
	if(sa) (*env)->Get##Arr##ArrayRegion(env, a, 0, (jsize)sa_count(sa), (Jt *)sa->pvData); \
	return r; \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSet##Name##Vector(JNIEnv *env, jclass c, jlong p, Jt##Array a, jint start, jint count, jint offset, jboolean destroyData) \
{ \
	uint8_t *d = java_range(env, a, offset, count) ? range(env, p, start, &count, 0, Fam) : NULL; \
	if(d) (*env)->Get##Arr##ArrayRegion(env, a, offset, count, (Jt *)d); \
} \
JNIEXPORT Jt##Array JNICALL Java_com_obtenex_comjni_SafeArray_jniGet##Name##Vector(JNIEnv *env, jclass c, jlong p, jint start, jint count) \
{ \
	uint8_t *s = range(env, p, start, &count, 1, Fam); \
	if(!s) return NULL; \
	Jt##Array r = (*env)->New##Arr##Array(env, count); \
	(*env)->Set##Arr##ArrayRegion(env, r, 0, count, (const Jt *)s); \
	return r; \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSet##Name(JNIEnv *env, jclass c, jlong p, jint i, Jt v) \
{ \
	Ct *e = elem1(env, p, i, Fam); \
	if(e) *e = (Ct)v; \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSet##Name##Ex(JNIEnv *env, jclass c, jlong p, jintArray i, Jt v) \
{ \
	Ct *e = elemN(env, p, i, Fam); \
	if(e) *e = (Ct)v; \
} \
JNIEXPORT Jt JNICALL Java_com_obtenex_comjni_SafeArray_jniGet##Name(JNIEnv *env, jclass c, jlong p, jint i) \
{ \
	Ct *e = elem1(env, p, i, Fam); \
	return e ? (Jt)*e : 0; \
} \
JNIEXPORT Jt JNICALL Java_com_obtenex_comjni_SafeArray_jniGet##Name##Ex(JNIEnv *env, jclass c, jlong p, jintArray i) \
{ \
	Ct *e = elemN(env, p, i, Fam); \
	return e ? (Jt)*e : 0; \
}

SA_NUM(Byte, jbyte, Byte, int8_t, 'B')
SA_NUM(Short, jshort, Short, int16_t, 'S')
SA_NUM(Int, jint, Int, int32_t, 'I')
SA_NUM(Long, jlong, Long, int64_t, 'J')
SA_NUM(Float, jfloat, Float, float, 'F')
SA_NUM(Double, jdouble, Double, double, 'D')

JNIEXPORT jbyteArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetByteVectorUnchecked(JNIEnv *env, jclass c, jlong p, jint start, jint count)
{
	/* the raw bytes of the data, whatever the element type; start and count in bytes */
	SAFEARRAY *sa = sa_of(env, p);
	if(!sa) return NULL;
	size_t total = (size_t)sa_count(sa) * sa->cbElements;
	if(!start && !count) count = (jint)total;
	if(check_hr(env, start < 0 || count < 0 || (size_t)start + count > total ? DISP_E_BADINDEX : S_OK, SRC)) return NULL;
	jbyteArray r = (*env)->NewByteArray(env, count);
	(*env)->SetByteArrayRegion(env, r, 0, count, (const jbyte *)sa->pvData + start);
	return r;
}

/* booleans are 2-byte VARIANT_BOOLs */
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateBooleanVector(JNIEnv *env, jclass c, jbooleanArray a, jshort vt)
{
	SAFEARRAY *sa;
	jlong r = vector(env, a, (VARTYPE)vt, 'Z', &sa);
	if(!sa) return r;
	jboolean *z = (*env)->GetBooleanArrayElements(env, a, NULL);
	for(uint32_t i = 0; i < sa_count(sa); i++) ((int16_t *)sa->pvData)[i] = z[i] ? VARIANT_TRUE : VARIANT_FALSE;
	(*env)->ReleaseBooleanArrayElements(env, a, z, JNI_ABORT);
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetBooleanVector(JNIEnv *env, jclass c, jlong p, jbooleanArray a, jint start, jint count, jint offset, jboolean destroyData)
{
	int16_t *d = java_range(env, a, offset, count) ? (int16_t *)range(env, p, start, &count, 0, 'Z') : NULL;
	if(!d) return;
	jboolean *z = (*env)->GetBooleanArrayElements(env, a, NULL);
	for(jint i = 0; i < count; i++) d[i] = z[offset + i] ? VARIANT_TRUE : VARIANT_FALSE;
	(*env)->ReleaseBooleanArrayElements(env, a, z, JNI_ABORT);
}

JNIEXPORT jbooleanArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetBooleanVector(JNIEnv *env, jclass c, jlong p, jint start, jint count)
{
	int16_t *s = (int16_t *)range(env, p, start, &count, 1, 'Z');
	if(!s) return NULL;
	jbooleanArray r = (*env)->NewBooleanArray(env, count);
	for(jint i = 0; i < count; i++) { jboolean z = s[i] != 0; (*env)->SetBooleanArrayRegion(env, r, i, 1, &z); }
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetBoolean(JNIEnv *env, jclass c, jlong p, jint i, jboolean b)
{
	int16_t *e = elem1(env, p, i, 'Z');
	if(e) *e = b ? VARIANT_TRUE : VARIANT_FALSE;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetBooleanEx(JNIEnv *env, jclass c, jlong p, jintArray i, jboolean b)
{
	int16_t *e = elemN(env, p, i, 'Z');
	if(e) *e = b ? VARIANT_TRUE : VARIANT_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_comjni_SafeArray_jniGetBoolean(JNIEnv *env, jclass c, jlong p, jint i)
{
	int16_t *e = elem1(env, p, i, 'Z');
	return e && *e;
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_comjni_SafeArray_jniGetBooleanEx(JNIEnv *env, jclass c, jlong p, jintArray i)
{
	int16_t *e = elemN(env, p, i, 'Z');
	return e && *e;
}

/* ---- a String as a vector: its UTF-8 bytes, VT_UI1 ---- */

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateVectorFromString(JNIEnv *env, jclass c, jstring s)
{
	if(!s) { CJE_NULL(env, SRC); return 0; }
	char *u = utf8_from_jstr(env, s);
	SAFEARRAYBOUND b = { (uint32_t)strlen(u), 0 };
	SAFEARRAY *sa = sa_create(VT_UI1, 1, &b);
	memcpy(sa->pvData, u, b.cElements);
	free(u);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)sa;
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_SafeArray_jniGetStringFromVector(JNIEnv *env, jclass c, jlong p)
{
	jint n = 0;
	char *s = (char *)range(env, p, 0, &n, 1, 'B');
	if(!s) return NULL;
	char *u = malloc(n + 1);
	memcpy(u, s, n);
	u[n] = 0;
	jstring r = jstr_from_utf8(env, u);
	free(u);
	return r;
}

/* ---- BSTR elements ---- */

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateStringVector(JNIEnv *env, jclass c, jobjectArray a, jshort vt)
{
	SAFEARRAY *sa;
	jlong r = vector(env, a, (VARTYPE)vt, 'T', &sa);
	for(uint32_t i = 0; sa && i < sa_count(sa); i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, a, i);
		((BSTR *)sa->pvData)[i] = bstr_from_jstr(env, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetStringVector(JNIEnv *env, jclass c, jlong p, jint start, jint count)
{
	BSTR *s = (BSTR *)range(env, p, start, &count, 1, 'T');
	if(!s) return NULL;
	jobjectArray r = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for(jint i = 0; i < count; i++)
	{
		jstring j = jstr_from_wn(env, s[i], bstr_len(s[i]));
		(*env)->SetObjectArrayElement(env, r, i, j);
		if(j) (*env)->DeleteLocalRef(env, j);
	}
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetStringVector(JNIEnv *env, jclass c, jlong p, jobjectArray a, jint start, jint count, jint offset, jboolean destroyData)
{
	BSTR *d = java_range(env, a, offset, count) ? (BSTR *)range(env, p, start, &count, 0, 'T') : NULL;
	if(d && destroyData) sa_clear_elems(SA(p), start, count);
	for(jint i = 0; d && i < count; i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, a, offset + i);
		d[i] = bstr_from_jstr(env, s);
		(*env)->DeleteLocalRef(env, s);
	}
}

static void put_string(JNIEnv *env, BSTR *e, jstring s)
{
	if(!e) return;
	bstr_free(*e);
	*e = bstr_from_jstr(env, s);
}

static jstring get_string(JNIEnv *env, BSTR *e)
{
	return e ? jstr_from_wn(env, *e, bstr_len(*e)) : NULL;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetString(JNIEnv *env, jclass c, jlong p, jint i, jstring s)
{
	put_string(env, elem1(env, p, i, 'T'), s);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetStringEx(JNIEnv *env, jclass c, jlong p, jintArray i, jstring s)
{
	put_string(env, elemN(env, p, i, 'T'), s);
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_SafeArray_jniGetString(JNIEnv *env, jclass c, jlong p, jint i)
{
	return get_string(env, elem1(env, p, i, 'T'));
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_SafeArray_jniGetStringEx(JNIEnv *env, jclass c, jlong p, jintArray i)
{
	return get_string(env, elemN(env, p, i, 'T'));
}

/* ---- VARIANT elements: copies in and out ---- */

static jlong *longs(JNIEnv *env, jlongArray a, jint offset, jint count)
{
	jlong *v = malloc((count + 1) * sizeof(jlong));
	(*env)->GetLongArrayRegion(env, a, offset, count, v);
	return v;
}

static HRESULT put_variant(VARIANT *e, jlong v)
{
	var_clear(e);
	return v ? var_copy(e, PTR(v)) : S_OK;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateVariantVector(JNIEnv *env, jclass c, jlongArray a, jshort vt)
{
	SAFEARRAY *sa;
	jlong r = vector(env, a, (VARTYPE)vt, 'V', &sa);
	if(!sa) return r;
	jlong *v = longs(env, a, 0, (jint)sa_count(sa));
	HRESULT hr = S_OK;
	for(uint32_t i = 0; i < sa_count(sa) && SUCCEEDED(hr); i++) hr = put_variant((VARIANT *)sa->pvData + i, v[i]);
	free(v);
	if(check_hr(env, hr, SRC)) { sa_destroy(sa); return 0; }
	return r;
}

static jlong new_variant(JNIEnv *env, VARIANT *e)
{
	VARIANT *v = var_new();
	HRESULT hr = var_copy(v, e);
	if(FAILED(hr)) { var_free(v); check_hr(env, hr, SRC); return 0; }
	return (jlong)(uintptr_t)v;
}

JNIEXPORT jlongArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetVariantVector(JNIEnv *env, jclass c, jlong p, jint start, jint count)
{
	VARIANT *s = (VARIANT *)range(env, p, start, &count, 1, 'V');
	if(!s) return NULL;
	jlong v[count + 1];
	for(jint i = 0; i < count; i++)
		if(!(v[i] = new_variant(env, &s[i]))) { while(i--) var_free(PTR(v[i])); return NULL; }
	jlongArray r = (*env)->NewLongArray(env, count);
	(*env)->SetLongArrayRegion(env, r, 0, count, v);
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetVariantVector(JNIEnv *env, jclass c, jlong p, jlongArray a, jint start, jint count, jint offset, jboolean destroyData)
{
	VARIANT *d = java_range(env, a, offset, count) ? (VARIANT *)range(env, p, start, &count, 0, 'V') : NULL;
	if(!d) return;
	jlong *v = longs(env, a, offset, count);
	HRESULT hr = S_OK;
	for(jint i = 0; i < count && SUCCEEDED(hr); i++) hr = put_variant(&d[i], v[i]);
	free(v);
	check_hr(env, hr, SRC);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetVariant(JNIEnv *env, jclass c, jlong p, jint i, jlong v)
{
	VARIANT *e = elem1(env, p, i, 'V');
	if(e) check_hr(env, put_variant(e, v), SRC);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetVariantEx(JNIEnv *env, jclass c, jlong p, jintArray i, jlong v)
{
	VARIANT *e = elemN(env, p, i, 'V');
	if(e) check_hr(env, put_variant(e, v), SRC);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetVariant(JNIEnv *env, jclass c, jlong p, jint i)
{
	VARIANT *e = elem1(env, p, i, 'V');
	return e ? new_variant(env, e) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetVariantEx(JNIEnv *env, jclass c, jlong p, jintArray i)
{
	VARIANT *e = elemN(env, p, i, 'V');
	return e ? new_variant(env, e) : 0;
}

/* ---- interface elements: vectors adopt Java's AddRef'd pointers, single puts AddRef; gets hand out a reference ---- */

static jlong create_itf_vector(JNIEnv *env, jlongArray a, jshort vt)
{
	SAFEARRAY *sa;
	jlong r = vector(env, a, (VARTYPE)vt, 'U', &sa);
	if(sa) (*env)->GetLongArrayRegion(env, a, 0, (jsize)sa_count(sa), (jlong *)sa->pvData);
	return r;
}

static void set_itf_vector(JNIEnv *env, jlong p, jlongArray a, jint start, jint count, jint offset, jboolean destroyData)
{
	uint8_t *d = java_range(env, a, offset, count) ? range(env, p, start, &count, 0, 'U') : NULL;
	if(!d) return;
	if(destroyData) sa_clear_elems(SA(p), start, count);
	(*env)->GetLongArrayRegion(env, a, offset, count, (jlong *)d);
}

static void put_itf(Obj **e, jlong v)
{
	if(!e) return;
	if(v) obj_addref(PTR(v));
	if(*e) obj_release(*e);
	*e = PTR(v);
}

static jlong get_itf(Obj **e)
{
	if(!e || !*e) return 0;
	obj_addref(*e);
	return (jlong)(uintptr_t)*e;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateIUnknownVector(JNIEnv *env, jclass c, jlongArray a, jshort vt)
{
	return create_itf_vector(env, a, vt);
}

JNIEXPORT jlongArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIUnknownVector(JNIEnv *env, jclass c, jlong p, jint start, jint count)
{
	Obj **s = (Obj **)range(env, p, start, &count, 1, 'U');
	if(!s) return NULL;
	jlongArray r = (*env)->NewLongArray(env, count);
	for(jint i = 0; i < count; i++) { jlong v = get_itf(&s[i]); (*env)->SetLongArrayRegion(env, r, i, 1, &v); }
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetIUnknownVector(JNIEnv *env, jclass c, jlong p, jlongArray a, jint start, jint count, jint offset, jboolean destroyData)
{
	set_itf_vector(env, p, a, start, count, offset, destroyData);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetIUnknown(JNIEnv *env, jclass c, jlong p, jint i, jlong v)
{
	put_itf(elem1(env, p, i, 'U'), v);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetIUnknownEx(JNIEnv *env, jclass c, jlong p, jintArray i, jlong v)
{
	put_itf(elemN(env, p, i, 'U'), v);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIUnknown(JNIEnv *env, jclass c, jlong p, jint i)
{
	return get_itf(elem1(env, p, i, 'U'));
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIUnknownEx(JNIEnv *env, jclass c, jlong p, jintArray i)
{
	return get_itf(elemN(env, p, i, 'U'));
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniCreateIDispatchVector(JNIEnv *env, jclass c, jlongArray a, jshort vt)
{
	return create_itf_vector(env, a, vt);
}

JNIEXPORT jlongArray JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIDispatchVector(JNIEnv *env, jclass c, jlong p, jint start, jint count)
{
	return Java_com_obtenex_comjni_SafeArray_jniGetIUnknownVector(env, c, p, start, count);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetIDispatchVector(JNIEnv *env, jclass c, jlong p, jlongArray a, jint start, jint count, jint offset, jboolean destroyData)
{
	set_itf_vector(env, p, a, start, count, offset, destroyData);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetIDispatch(JNIEnv *env, jclass c, jlong p, jint i, jlong v)
{
	put_itf(elem1(env, p, i, 'U'), v);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_SafeArray_jniSetIDispatchEx(JNIEnv *env, jclass c, jlong p, jintArray i, jlong v)
{
	put_itf(elemN(env, p, i, 'U'), v);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIDispatch(JNIEnv *env, jclass c, jlong p, jint i)
{
	return get_itf(elem1(env, p, i, 'U'));
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_SafeArray_jniGetIDispatchEx(JNIEnv *env, jclass c, jlong p, jintArray i)
{
	return get_itf(elemN(env, p, i, 'U'));
}

/*
 * STAND-IN: native memory for the stand-in of the bridge's native half (libizmjnicom64) on Linux:
 * the natives of com.obtenex.comjni.NativeMemory (raw reads and writes, task-memory blocks, BSTR,
 * LPWSTR and LPSTR strings, pointer fields of structs), COM's task allocator and CoCreateGuid
 * (ComLib) and ReleaseStgMedium (STGMEDIUM). Not the product's native library; see README.md.
 * Task memory is malloc/free. LPSTR is 8-bit ANSI (Latin-1 here; other characters become '?'),
 * so a string of n characters takes n+1 bytes as NativeMemory counts it.
 */
#include "izm.h"
#include <stdlib.h>

#define SRC "NativeMemory"
#define PTR(p) ((void *)(uintptr_t)(p))
#define FIELD(p) (*(void **)PTR(p))

/* A zero address throws instead of being dereferenced. */
static int bad(JNIEnv *env, jlong address)
{
	if(address) { set_last_hr(S_OK); return 0; }
	CJE_NULL(env, SRC);
	return 1;
}

static void *task_alloc(size_t n) { return calloc(n ? n : 1, 1); }

char *ansi_from_w(const OLECHAR *w)
{
	size_t n = wlen(w);
	char *a = task_alloc(n + 1);
	for(size_t i = 0; i < n; i++) a[i] = w[i] < 0x100 ? (char)w[i] : '?';
	return a;
}

OLECHAR *w_from_ansi(const char *a)
{
	size_t n = strlen(a);
	OLECHAR *w = malloc((n + 1) * sizeof(OLECHAR));
	for(size_t i = 0; i <= n; i++) w[i] = (unsigned char)a[i];
	return w;
}

/* ---- strings by VARTYPE: 8 BSTR, 30 LPSTR, 31 LPWSTR ---- */

static void *str_new(JNIEnv *env, jstring s, int vt)
{
	if(!s) return NULL;
	if(vt == VT_BSTR) return bstr_from_jstr(env, s);
	OLECHAR *w = w_from_jstr(env, s);
	if(vt != VT_LPSTR) return w;
	char *a = ansi_from_w(w);
	free(w);
	return a;
}

static jstring str_read(JNIEnv *env, const void *s, int vt)
{
	if(!s) return NULL;
	if(vt == VT_BSTR) return jstr_from_wn(env, s, bstr_len((BSTR)s));
	if(vt != VT_LPSTR) return jstr_from_w(env, s);
	OLECHAR *w = w_from_ansi(s);
	jstring r = jstr_from_w(env, w);
	free(w);
	return r;
}

static void str_free(void *s, int vt)
{
	if(vt == VT_BSTR) bstr_free(s);
	else free(s);
}

static jlong str_slots(JNIEnv *env, jobjectArray a, int vt)
{
	if(!a) return 0;
	jsize n = (*env)->GetArrayLength(env, a);
	void **slots = task_alloc(n * sizeof(void *));
	for(jsize i = 0; i < n; i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, a, i);
		slots[i] = str_new(env, s, vt);
		if(s) (*env)->DeleteLocalRef(env, s);
	}
	return (jlong)(uintptr_t)slots;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocBSTRs(JNIEnv *env, jclass c, jobjectArray a) { return str_slots(env, a, VT_BSTR); }
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocLPWSTRs(JNIEnv *env, jclass c, jobjectArray a) { return str_slots(env, a, VT_LPWSTR); }
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocLPSTRs(JNIEnv *env, jclass c, jobjectArray a) { return str_slots(env, a, VT_LPSTR); }
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniSysAllocBSTR(JNIEnv *env, jclass c, jstring s) { return (jlong)(uintptr_t)str_new(env, s, VT_BSTR); }
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocLPWSTR(JNIEnv *env, jclass c, jstring s) { return (jlong)(uintptr_t)str_new(env, s, VT_LPWSTR); }
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocLPSTR(JNIEnv *env, jclass c, jstring s) { return (jlong)(uintptr_t)str_new(env, s, VT_LPSTR); }

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_NativeMemory_jniGetString(JNIEnv *env, jclass c, jlong address, jboolean delete, jshort vt)
{
	if(!delete) return address ? str_read(env, PTR(address), vt) : NULL;
	/* a pointer field: the string is handed over, so it is freed and the field zeroed */
	if(bad(env, address)) return NULL;
	jstring r = str_read(env, FIELD(address), vt);
	str_free(FIELD(address), vt);
	FIELD(address) = NULL;
	return r;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniReplaceString(JNIEnv *env, jclass c, jlong address, jstring s, jshort vt)
{
	if(bad(env, address)) return;
	str_free(FIELD(address), vt);
	FIELD(address) = str_new(env, s, vt);
}

static void read_strings(JNIEnv *env, void **slots, jobjectArray dest, jint from, jboolean delete, int vt)
{
	jsize n = (*env)->GetArrayLength(env, dest);
	for(jsize i = 0; i < n; i++)
	{
		jstring s = str_read(env, slots[from + i], vt);
		(*env)->SetObjectArrayElement(env, dest, i, s);
		if(s) (*env)->DeleteLocalRef(env, s);
		if(delete) { str_free(slots[from + i], vt); slots[from + i] = NULL; }
	}
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniGetStrings(JNIEnv *env, jclass c, jlong address, jobjectArray dest, jboolean delete, jshort vt)
{
	if(!bad(env, address) && dest) read_strings(env, PTR(address), dest, 0, delete, vt);
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_NativeMemory_jniGetStringAt(JNIEnv *env, jclass c, jlong address, jint index, jshort vt)
{
	return bad(env, address) ? NULL : str_read(env, ((void **)PTR(address))[index], vt);
}

static void write_string(JNIEnv *env, void **slot, jstring s, jboolean realloc, int vt)
{
	if(realloc) str_free(*slot, vt);
	*slot = str_new(env, s, vt);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSetStrings(JNIEnv *env, jclass c, jlong address, jobjectArray src, jboolean realloc, jshort vt)
{
	if(bad(env, address) || !src) return;
	jsize n = (*env)->GetArrayLength(env, src);
	for(jsize i = 0; i < n; i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, src, i);
		write_string(env, (void **)PTR(address) + i, s, realloc, vt);
		if(s) (*env)->DeleteLocalRef(env, s);
	}
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSetStringAt(JNIEnv *env, jclass c, jlong address, jint idx, jstring s, jboolean realloc, jshort vt)
{
	if(!bad(env, address)) write_string(env, (void **)PTR(address) + idx, s, realloc, vt);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoMemFreePtrs(JNIEnv *env, jclass c, jlong address, jint n)
{
	for(jint i = 0; address && i < n; i++) { free(((void **)PTR(address))[i]); ((void **)PTR(address))[i] = NULL; }
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniFreeBSTRs(JNIEnv *env, jclass c, jlong address, jint n)
{
	for(jint i = 0; address && i < n; i++) { bstr_free(((BSTR *)PTR(address))[i]); ((BSTR *)PTR(address))[i] = NULL; }
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniFreeBSTR(JNIEnv *env, jclass c, jlong address)
{
	bstr_free(PTR(address));
}

/* ---- single values (maybe unaligned) ---- */

#define NM_VALUE(Name, Jt, Ct) \
JNIEXPORT Jt JNICALL Java_com_obtenex_comjni_NativeMemory_jniGet##Name(JNIEnv *env, jclass c, jlong address) \
{ \
	Ct v = 0; \
	if(!bad(env, address)) memcpy(&v, PTR(address), sizeof v); \
	return (Jt)v; \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSet##Name(JNIEnv *env, jclass c, jlong address, Jt val) \
{ \
	Ct v = (Ct)val; \
	if(!bad(env, address)) memcpy(PTR(address), &v, sizeof v); \
}

NM_VALUE(Byte, jbyte, int8_t)
NM_VALUE(Short, jshort, int16_t)
NM_VALUE(Int, jint, int32_t)
NM_VALUE(Long, jlong, int64_t)
NM_VALUE(Float, jfloat, float)
NM_VALUE(Double, jdouble, double)

JNIEXPORT jboolean JNICALL Java_com_obtenex_comjni_NativeMemory_jniGetBoolean(JNIEnv *env, jclass c, jlong address)
{
	int16_t v = 0;
	if(!bad(env, address)) memcpy(&v, PTR(address), 2);
	return v != 0;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSetBoolean(JNIEnv *env, jclass c, jlong address, jboolean val)
{
	int16_t v = val ? VARIANT_TRUE : VARIANT_FALSE;
	if(!bad(env, address)) memcpy(PTR(address), &v, 2);
}

/* ---- arrays: direct (address is the data) or through a pointer field ---- */

#define NM_ARRAY(Name, Jt, Arr, Size) \
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAlloc##Name##s(JNIEnv *env, jclass c, Jt##Array a) \
{ \
	if(!a) return 0; \
	jsize n = (*env)->GetArrayLength(env, a); \
	void *p = task_alloc(n * Size); \
	(*env)->Get##Arr##ArrayRegion(env, a, 0, n, p); \
	return (jlong)(uintptr_t)p; \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniGet##Name##s(JNIEnv *env, jclass c, jlong address, Jt##Array dest, jboolean delete) \
{ \
	if(bad(env, address) || !dest) return; \
	void *s = delete ? FIELD(address) : PTR(address); \
	jsize n = (*env)->GetArrayLength(env, dest); \
	if(!s && n) { CJE_NULL(env, SRC); return; }	/* a pointer field that holds 0 */ \
	(*env)->Set##Arr##ArrayRegion(env, dest, 0, n, s); \
	if(delete) { free(s); FIELD(address) = NULL; } \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSet##Name##s(JNIEnv *env, jclass c, jlong address, Jt##Array src, jboolean re) \
{ \
	if(bad(env, address) || !src) return; \
	jsize n = (*env)->GetArrayLength(env, src); \
	if(re) FIELD(address) = realloc(FIELD(address), (size_t)n * Size + 1); \
	(*env)->Get##Arr##ArrayRegion(env, src, 0, n, re ? FIELD(address) : PTR(address)); \
} \
JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAlloc##Name##sByRef(JNIEnv *env, jclass c, jlong address, Jt##Array src, jboolean delete) \
{ \
	if(bad(env, address) || !src) return; \
	if(delete) free(FIELD(address)); \
	FIELD(address) = PTR(Java_com_obtenex_comjni_NativeMemory_jniCoAlloc##Name##s(env, c, src)); \
}

NM_ARRAY(Byte, jbyte, Byte, 1)
NM_ARRAY(Short, jshort, Short, 2)
NM_ARRAY(Int, jint, Int, 4)
NM_ARRAY(Long, jlong, Long, 8)
NM_ARRAY(Float, jfloat, Float, 4)
NM_ARRAY(Double, jdouble, Double, 8)

/* booleans: 2-byte VARIANT_BOOLs */
static void bools_to_c(JNIEnv *env, jbooleanArray a, int16_t *d)
{
	jsize n = (*env)->GetArrayLength(env, a);
	jboolean *z = (*env)->GetBooleanArrayElements(env, a, NULL);
	for(jsize i = 0; i < n; i++) d[i] = z[i] ? VARIANT_TRUE : VARIANT_FALSE;
	(*env)->ReleaseBooleanArrayElements(env, a, z, JNI_ABORT);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocBooleans(JNIEnv *env, jclass c, jbooleanArray a)
{
	if(!a) return 0;
	int16_t *p = task_alloc((*env)->GetArrayLength(env, a) * 2);
	bools_to_c(env, a, p);
	return (jlong)(uintptr_t)p;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniGetBooleans(JNIEnv *env, jclass c, jlong address, jbooleanArray dest, jboolean delete)
{
	if(bad(env, address) || !dest) return;
	int16_t *s = delete ? FIELD(address) : PTR(address);
	jsize n = (*env)->GetArrayLength(env, dest);
	if(!s && n) { CJE_NULL(env, SRC); return; }
	jboolean *z = (*env)->GetBooleanArrayElements(env, dest, NULL);
	for(jsize i = 0; i < n; i++) z[i] = s[i] != 0;
	(*env)->ReleaseBooleanArrayElements(env, dest, z, 0);
	if(delete) { free(s); FIELD(address) = NULL; }
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSetBooleans(JNIEnv *env, jclass c, jlong address, jbooleanArray src, jboolean re)
{
	if(bad(env, address) || !src) return;
	if(re) FIELD(address) = realloc(FIELD(address), (*env)->GetArrayLength(env, src) * 2 + 1);
	bools_to_c(env, src, re ? FIELD(address) : PTR(address));
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniCoAllocBooleansByRef(JNIEnv *env, jclass c, jlong address, jbooleanArray src, jboolean delete)
{
	if(bad(env, address) || !src) return;
	if(delete) free(FIELD(address));
	FIELD(address) = PTR(Java_com_obtenex_comjni_NativeMemory_jniCoAllocBooleans(env, c, src));
}

/* ---- pointers ---- */

JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniSetComPtr(JNIEnv *env, jclass c, jlong dest, jlong src, jboolean destRef, jboolean srcRef)
{
	if(bad(env, dest)) return;
	if(srcRef && src) obj_addref(PTR(src));
	if(destRef && FIELD(dest)) obj_release(FIELD(dest));
	FIELD(dest) = PTR(src);
}

/* Its three callers pass (source, destination); the declaration names them so. */
JNIEXPORT void JNICALL Java_com_obtenex_comjni_NativeMemory_jniMemCopy(JNIEnv *env, jclass c, jlong srcAddress, jlong destAddress, jint len)
{
	if(!bad(env, srcAddress) && !bad(env, destAddress) && len > 0) memmove(PTR(destAddress), PTR(srcAddress), len);
}

/* ---- ComLib: task memory, GUIDs ---- */

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCoTaskMemAlloc(JNIEnv *env, jclass c, jint cbSize, jboolean setZero)
{
	/* always zeroed: a block that need not be is still a valid block */
	return cbSize < 0 ? 0 : (jlong)(uintptr_t)task_alloc(cbSize);
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_ComLib_coTaskMemFree(JNIEnv *env, jclass c, jlong p)
{
	free(PTR(p));
}

JNIEXPORT jbyteArray JNICALL Java_com_obtenex_comjni_ComLib_jniCCGuid(JNIEnv *env, jclass c)
{
	GUID g;
	guid_random(&g);
	jbyteArray r = (*env)->NewByteArray(env, 16);
	(*env)->SetByteArrayRegion(env, r, 0, 16, (const jbyte *)&g);
	set_last_hr(S_OK);
	return r;
}

/* ---- STGMEDIUM: ReleaseStgMedium ---- */

enum { TYMED_HGLOBAL = 1, TYMED_FILE = 2, TYMED_ISTREAM = 4, TYMED_ISTORAGE = 8 };

JNIEXPORT void JNICALL Java_com_obtenex_comjni_STGMEDIUM_jniRelease(JNIEnv *env, jclass c, jlong p)
{
	if(!p) return;
	uint8_t *m = PTR(p);
	uint32_t tymed = *(uint32_t *)m;
	Obj *unkForRelease = *(Obj **)(m + 16);
	switch(tymed)
	{
	case TYMED_HGLOBAL:
		/* with pUnkForRelease the medium belongs to that object */
		if(!unkForRelease)
		{
			int h = *(int32_t *)(m + 8);
			HandleEntry *e = handle_get(h, H_GLOBAL);
			if(e) { free(e->data); handle_free(h); }
		}
		break;
	case TYMED_FILE: free(*(void **)(m + 8)); break;
	case TYMED_ISTREAM: case TYMED_ISTORAGE: if(*(Obj **)(m + 8)) obj_release(*(Obj **)(m + 8)); break;
	}
	if(unkForRelease) obj_release(unkForRelease);
	memset(m, 0, 24);
	set_last_hr(S_OK);
}

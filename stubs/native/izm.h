/*
 * STAND-IN: shared declarations of the stand-in for the native half of the bridge
 * (libizmjnicom64) and for the parts of Windows it talks to (COM/OLE, registry, kernel,
 * shell, GDI, directory service, windows). Not the product's native library: a plain
 * Linux replacement that lets the Java code run. See README.md, section "Stand-in".
 */
#ifndef IZM_H
#define IZM_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>
#include <string.h>
#include <pthread.h>

typedef int32_t HRESULT;
typedef uint16_t VARTYPE;
typedef uint16_t OLECHAR;		/* UTF-16 unit, never wchar_t */
typedef OLECHAR *BSTR;

#define SUCCEEDED(hr) ((HRESULT)(hr) >= 0)
#define FAILED(hr) ((HRESULT)(hr) < 0)

/* ---- HRESULTs ---- */
#define S_OK 0
#define S_FALSE 1
#define E_NOTIMPL ((HRESULT)0x80004001)
#define E_NOINTERFACE ((HRESULT)0x80004002)
#define E_POINTER ((HRESULT)0x80004003)
#define E_FAIL ((HRESULT)0x80004005)
#define E_UNEXPECTED ((HRESULT)0x8000FFFF)
#define E_OUTOFMEMORY ((HRESULT)0x8007000E)
#define E_INVALIDARG ((HRESULT)0x80070057)
#define E_ACCESSDENIED ((HRESULT)0x80070005)
#define E_HANDLE ((HRESULT)0x80070006)
#define DISP_E_UNKNOWNINTERFACE ((HRESULT)0x80020001)
#define DISP_E_MEMBERNOTFOUND ((HRESULT)0x80020003)
#define DISP_E_PARAMNOTFOUND ((HRESULT)0x80020004)
#define DISP_E_TYPEMISMATCH ((HRESULT)0x80020005)
#define DISP_E_UNKNOWNNAME ((HRESULT)0x80020006)
#define DISP_E_NONAMEDARGS ((HRESULT)0x80020007)
#define DISP_E_BADVARTYPE ((HRESULT)0x80020008)
#define DISP_E_EXCEPTION ((HRESULT)0x80020009)
#define DISP_E_OVERFLOW ((HRESULT)0x8002000A)
#define DISP_E_BADINDEX ((HRESULT)0x8002000B)
#define DISP_E_BADPARAMCOUNT ((HRESULT)0x8002000E)
#define DISP_E_PARAMNOTOPTIONAL ((HRESULT)0x8002000F)
#define CLASS_E_NOAGGREGATION ((HRESULT)0x80040110)
#define CLASS_E_CLASSNOTAVAILABLE ((HRESULT)0x80040111)
#define CLASS_E_NOTLICENSED ((HRESULT)0x80040112)
#define REGDB_E_CLASSNOTREG ((HRESULT)0x80040154)
#define CO_E_CLASSSTRING ((HRESULT)0x800401F3)
#define CO_E_NOTINITIALIZED ((HRESULT)0x800401F0)
#define MK_E_UNAVAILABLE ((HRESULT)0x800401E3)
#define RPC_E_CHANGED_MODE ((HRESULT)0x80010106)
#define RPC_E_TOO_LATE ((HRESULT)0x80010119)
#define RPC_S_SERVER_UNAVAILABLE ((HRESULT)0x800706BA)
#define STG_E_FILENOTFOUND ((HRESULT)0x80030002)
#define STG_E_ACCESSDENIED ((HRESULT)0x80030005)
#define STG_E_INVALIDFUNCTION ((HRESULT)0x80030001)
#define CTL_E_INVALIDPICTURE ((HRESULT)0x800A01E1)
#define TYPE_E_NAMECONFLICT ((HRESULT)0x8002802D)
#define TYPE_E_ELEMENTNOTFOUND ((HRESULT)0x8002802B)
#define TYPE_E_INVALIDSTATE ((HRESULT)0x80028029)
#define TYPE_E_CANTLOADLIBRARY ((HRESULT)0x80029C4A)
#define TYPE_E_LIBNOTREGISTERED ((HRESULT)0x8002801D)
#define E_ADS_BAD_PATHNAME ((HRESULT)0x80005000)
#define HRESULT_FROM_WIN32(x) ((HRESULT)(x) <= 0 ? (HRESULT)(x) : (HRESULT)(((x) & 0x0000FFFF) | 0x80070000))

/* ---- VARTYPEs ---- */
enum {
	VT_EMPTY = 0, VT_NULL = 1, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_CY = 6, VT_DATE = 7,
	VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11, VT_VARIANT = 12, VT_UNKNOWN = 13,
	VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18, VT_UI4 = 19, VT_I8 = 20, VT_UI8 = 21,
	VT_INT = 22, VT_UINT = 23, VT_VOID = 24, VT_HRESULT = 25, VT_PTR = 26, VT_SAFEARRAY = 27,
	VT_CARRAY = 28, VT_USERDEFINED = 29, VT_LPSTR = 30, VT_LPWSTR = 31, VT_RECORD = 36,
	VT_CLSID = 72, VT_ARRAY = 0x2000, VT_BYREF = 0x4000, VT_TYPEMASK = 0x0FFF
};
#define VARIANT_TRUE ((int16_t)-1)
#define VARIANT_FALSE ((int16_t)0)

typedef struct GUID { uint32_t d1; uint16_t d2, d3; uint8_t d4[8]; } GUID;

typedef struct Obj Obj;
typedef struct SAFEARRAY SAFEARRAY;

/* VARIANT, 24 bytes: vt @0, value @8, VT_RECORD's IRecordInfo* @16.
 * DECIMAL overlays bytes 0-15: scale @2, sign @3, Hi32 @4, Lo64 @8. */
typedef struct VARIANT {
	VARTYPE vt;
	uint16_t r1, r2, r3;
	union {
		int8_t cVal; uint8_t bVal; int16_t iVal; uint16_t uiVal; int32_t lVal; uint32_t ulVal;
		int64_t llVal; uint64_t ullVal; float fltVal; double dblVal; double date; int16_t boolVal;
		int64_t cyVal; int32_t scode; BSTR bstrVal; Obj *punkVal; SAFEARRAY *parray;
		void *byref; void *pvRecord;
	};
	Obj *pRecInfo;
} VARIANT;

typedef struct { uint32_t cElements; int32_t lLbound; } SAFEARRAYBOUND;
struct SAFEARRAY {
	uint16_t cDims, fFeatures;
	uint32_t cbElements;
	uint32_t cLocks;
	void *pvData;
	SAFEARRAYBOUND rgsabound[1];	/* cDims entries, in the order Java gives them */
};

/* ---- JNI helpers (core.c) ---- */
extern JavaVM *izm_jvm;
JNIEnv *izm_env(void);				/* the current thread's env, attaching it when needed */
jstring jstr_from_w(JNIEnv *env, const OLECHAR *s);	/* NULL -> NULL */
jstring jstr_from_wn(JNIEnv *env, const OLECHAR *s, size_t n);
OLECHAR *w_from_jstr(JNIEnv *env, jstring s);	/* malloc'd, 0-terminated, NULL -> NULL */
char *utf8_from_jstr(JNIEnv *env, jstring s);	/* malloc'd, NULL -> NULL */
jstring jstr_from_utf8(JNIEnv *env, const char *s);	/* standard UTF-8, NULL -> NULL */
char *utf8_from_w(const OLECHAR *s);		/* malloc'd */
OLECHAR *w_from_utf8(const char *s);		/* malloc'd */
size_t wlen(const OLECHAR *s);
int wcmp_ci(const OLECHAR *a, const OLECHAR *b);	/* ASCII case-insensitive compare */
int guid_from_j(JNIEnv *env, jobject g, GUID *out);	/* 0 and throws on null */
jobject guid_to_j(JNIEnv *env, const GUID *g);
int guid_eq(const GUID *a, const GUID *b);
void guid_to_str(const GUID *g, char out[39]);	/* {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX} */
int guid_from_str(const char *s, GUID *out);	/* 1 on success, braces optional */
void guid_random(GUID *out);
#define GUID_J(d1, d2, d3) { (uint32_t)(d1), (uint16_t)(d2), (uint16_t)(d3), {0} }	/* as Java's constants */

/* ---- Errors (core.c) ---- */
/* Records hr as the thread's last HRESULT. */
void set_last_hr(HRESULT hr);
/* Throws ComJniException(msg, source, code, type); returns code. */
int throw_cje(JNIEnv *env, const char *msg, const char *source, int code, int type);
/* Records hr; if FAILED throws ComJniException(type 1) and returns 1, else returns 0.
 * msg NULL: the thread's error info description, or a text for hr. */
int check_hr(JNIEnv *env, HRESULT hr, const char *source);
#define CJE_NULL(env, src) throw_cje(env, "NullPointerException", src, 0, 3)
/* The thread's error info (IErrorInfo): set by failing stand-in objects, taken once by getErrorInfo. */
HRESULT set_error_info(const GUID *iid, const char *source, const char *description);
Obj *take_error_info(void);		/* the reference passes to the caller, NULL if none */
void clear_error_info(void);

/* ---- Memory ---- */
void *low_alloc(size_t n);	/* zeroed memory below 2 GiB (for pointers Java carries in an int) */
void low_free(void *p);
/* Task memory: malloc/free. BSTRs: */
BSTR bstr_alloc(const OLECHAR *s, uint32_t nchars);	/* s may be NULL: zeroed */
BSTR bstr_from_utf8(const char *s);
BSTR bstr_from_jstr(JNIEnv *env, jstring s);	/* NULL -> NULL */
void bstr_free(BSTR b);
uint32_t bstr_len(BSTR b);		/* in characters */
/* Small handle tables for HGLOBAL/HANDLE/HWND values that Java keeps in an int. */
typedef struct { void *data; size_t size; int kind; int refs; } HandleEntry;
int handle_new(void *data, size_t size, int kind);	/* >0 */
HandleEntry *handle_get(int h, int kind);	/* kind 0: any */
void handle_free(int h);
enum { H_GLOBAL = 1, H_EVENT = 2, H_METAFILE = 3, H_ENHMETAFILE = 4, H_BITMAP = 5, H_OTHER = 9 };

/* ---- VARIANT helpers (variant.c / convert.c) ----
 * A GUID variant (Variant.jniCreateGuid) is vt VT_CLSID with byref = the GUID (VT_BYREF|VT_CLSID when by reference).
 * Vtbl argument markers (IUnknownJCW.jniCreateVTbl*Arg) are heap VARIANTs from var_new():
 * by-value VT_VARIANT with byref = the VARIANT passed whole; by-value VT_SAFEARRAY with parray;
 * by-value VT_USERDEFINED with byref = the struct and r1|r2<<16 = its size. jniClearVTblVArg empties them. */
VARIANT *var_new(void);			/* a heap VARIANT (VT_EMPTY) that Variant.jniRelease(p, 0) frees */
void var_free(VARIANT *v);		/* frees a var_new VARIANT (clears it first) */
void var_init(VARIANT *v);
HRESULT var_clear(VARIANT *v);			/* frees what it owns, sets VT_EMPTY */
HRESULT var_copy(VARIANT *dst, const VARIANT *src);	/* deep copy, dst is overwritten (not cleared) */
HRESULT var_change_type(VARIANT *dst, const VARIANT *src, VARTYPE vt);	/* VariantChangeType; dst may be src */
const VARIANT *var_deref(const VARIANT *v);	/* VT_BYREF|VT_VARIANT -> the pointed VARIANT, else v */
/* ---- SAFEARRAY helpers (safearray.c) ---- */
SAFEARRAY *sa_create(VARTYPE vt, int dims, const SAFEARRAYBOUND *b);
HRESULT sa_destroy(SAFEARRAY *sa);
HRESULT sa_copy(SAFEARRAY *src, SAFEARRAY **dst);
VARTYPE sa_vartype(SAFEARRAY *sa);
uint32_t sa_count(SAFEARRAY *sa);

/* ---- Objects (core.c) ----
 * A stand-in COM object: the first word points to its class. One pointer serves every
 * interface the class answers; QueryInterface checks the class's IID list. */
enum { M_METHOD = 1, M_GET = 2, M_PUT = 4, M_PROP = 6 };
typedef struct Member { const char *name; int32_t dispid; int kind; } Member;
typedef struct Class {
	const char *name;		/* used as error source */
	const GUID *const *iids;	/* NULL-terminated; IUnknown is implied, IDispatch must be listed */
	/* vtable slot dispatcher: slot as the JCW numbers it; args are the VARIANTs Java built */
	HRESULT (*call)(Obj *o, const GUID *iid, int slot, VARIANT **args, int n);
	/* IDispatch::Invoke: args in Invoke order (reversed, rgvarg[0] is the last), named dispids */
	HRESULT (*invoke)(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
		const int32_t *named, int nNamed, VARIANT *result);
	const Member *members;		/* {NULL} terminated; GetIDsOfNames ignores case */
	void (*destroy)(Obj *o);	/* frees the object's own state; NULL: nothing */
	/* optional: answer an IID outside iids (aggregation, tear-off); NULL: none */
	Obj *(*query)(Obj *o, const GUID *iid);
} Class;
struct Obj {
	const Class *cls;
	volatile int refs;
	pthread_mutex_t lock;		/* recursive; let go before firing an event */
	const GUID *clsid;		/* the CLSID it was created as, or NULL */
};
/* Allocates size bytes (>= sizeof(Obj)) below 2 GiB with refs = 1. */
Obj *obj_new(const Class *cls, size_t size);
int obj_addref(Obj *o);
int obj_tryaddref(Obj *o);		/* AddRefs unless the object is already on its way out; 1 if it did */
int obj_release(Obj *o);		/* frees at zero: cls->destroy, then the memory */
HRESULT obj_qi(Obj *o, const GUID *iid, Obj **out);	/* AddRefs on success */
int obj_supports(Obj *o, const GUID *iid);
void obj_lock(Obj *o);
void obj_unlock(Obj *o);
/* Calls slot of o through its class, as jniVtblCall does. */
HRESULT obj_call(Obj *o, const GUID *iid, int slot, VARIANT **args, int n);
/* Late-bound helpers for stand-in code calling other objects. */
HRESULT obj_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
	const int32_t *named, int nNamed, VARIANT *result);
HRESULT obj_dispid(Obj *o, const OLECHAR *name, int32_t *dispid);
/* Invoke arguments: positional argument i (0 = the caller's first) of rgvarg converted to vt into out
 * (out must be freed with var_clear); DISP_E_BADPARAMCOUNT when missing, DISP_E_TYPEMISMATCH/OVERFLOW from
 * the conversion. disp_put_value: the DISPID_PROPERTYPUT value (rgvarg[0]). */
HRESULT disp_arg(VARIANT *rgvarg, int n, int nNamed, int i, VARTYPE vt, VARIANT *out);
HRESULT disp_put_value(VARIANT *rgvarg, int n, int nNamed, VARTYPE vt, VARIANT *out);
#define DISPID_PROPERTYPUT (-3)
/* Fails with hr after recording the error info for the object's class (source = class name). */
HRESULT obj_fail(Obj *o, const GUID *iid, HRESULT hr, const char *description);

/* Helpers for a slot dispatcher: the value a slot argument carries, as the JCWs build them.
 * arg_ptr: the byref pointer of a VT_BYREF variant, the string/interface pointer, a GUID*. */
void *arg_ptr(VARIANT *a);
int64_t arg_int(VARIANT *a);		/* integer of a by-value variant (any width), 0 if NULL */
/* Out slot writers: write through a by-ref out VARIANT Java built (own-memory slot or C array). */
HRESULT out_int(VARIANT *a, int64_t v);	/* any integer width, by the slot's vt */
HRESULT out_bstr(VARIANT *a, BSTR s);	/* takes s */
HRESULT out_obj(VARIANT *a, Obj *o);	/* takes the reference; NULL writes NULL */
HRESULT out_var(VARIANT *a, const VARIANT *v);	/* copies into a VARIANT* argument */

/* Standard IIDs (core.c), with empty last eight bytes like the Java constants. */
extern const GUID IID_IUnknown, IID_IDispatch, IID_IConnectionPointContainer, IID_IConnectionPoint,
	IID_IEnumConnectionPoints, IID_IEnumConnections, IID_ISupportErrorInfo, IID_IErrorInfo,
	IID_IClassFactory, IID_IClassFactory2, IID_IPersist, IID_IPersistStream, IID_IStream,
	IID_ISequentialStream, IID_IFont, IID_IPicture, IID_IDataObject, IID_IEnumFORMATETC,
	IID_IOleCommandTarget, IID_ITypeLib, IID_ITypeLib2, IID_ITypeInfo, IID_ITypeInfo2,
	IID_ICreateTypeLib, IID_ICreateTypeLib2, IID_ICreateTypeInfo, IID_ICreateTypeInfo2,
	IID_IRecordInfo;

/* ---- Connection points (core.c): an object fires events to the sinks advised on it. ---- */
typedef struct Sink { Obj *sink; uint32_t cookie; } Sink;
typedef struct ConnPoint { const GUID *iid; Sink *sinks; int n, cap; uint32_t next; } ConnPoint;
/* Slot dispatcher pieces for IConnectionPointContainer (slots 3-4) over the object's points. */
HRESULT cpc_call(Obj *owner, ConnPoint *points, int npoints, int slot, VARIANT **args, int n);
/* Fires dispid with the arguments (Invoke order) to every sink of cp; owner is unlocked around it. */
HRESULT cp_fire(Obj *owner, ConnPoint *cp, int32_t dispid, VARIANT *rgvarg, int n);
void cp_free(ConnPoint *cp);

/* ---- Class registry (classes.c): every creatable stand-in class registers itself at load ---- */
typedef struct CoClass {
	const char *progid;
	GUID clsid;
	const char *description;
	HRESULT (*create)(const GUID *iid, Obj **out);	/* a new instance queried for iid */
	int licensed;		/* its factory answers IClassFactory2 */
	int local_server;	/* registered as LocalServer32; stands in the running object table */
} CoClass;
void coclass_register(const CoClass *c);	/* call from __attribute__((constructor)) */
const CoClass *coclass_find(const GUID *clsid);
const CoClass *coclass_at(int i);		/* NULL past the end */
/* Creates through the registry: REGDB_E_CLASSNOTREG when the CLSID is not registered. */
HRESULT co_create(const GUID *clsid, const GUID *iid, Obj **out);
/* Running object table for local-server classes. */
void rot_register(const GUID *clsid, Obj *o);
void rot_revoke(Obj *o);
Obj *rot_get(const GUID *clsid);	/* AddRef'd or NULL */

/* ---- Dll state (core.c) ---- */
int izm_threading_model(void);		/* what Dll.jniSetTM kept (0 = not set) */
void *izm_last_library(void);		/* the dlopen handle of the last Dll.jniLoadLibrary, or NULL */
void co_init_thread(void);		/* com.c: COM on a thread the library starts, in that model */

/* ---- Registry (registry.c): the in-memory tree, for the stand-in's own use ---- */
#define HKEY_CLASSES_ROOT ((int64_t)(int32_t)0x80000000)
#define HKEY_CURRENT_USER ((int64_t)(int32_t)0x80000001)
#define HKEY_LOCAL_MACHINE ((int64_t)(int32_t)0x80000002)
#define HKEY_USERS ((int64_t)(int32_t)0x80000003)
enum { REG_NONE = 0, REG_SZ = 1, REG_EXPAND_SZ = 2, REG_BINARY = 3, REG_DWORD = 4, REG_MULTI_SZ = 7, REG_QWORD = 11 };
/* path uses '\\'; value NULL = default value. Return 0 or a Win32 error (2 = not found). */
int reg_set_str(int64_t root, const char *path, const char *value, const char *data);
int reg_get_str(int64_t root, const char *path, const char *value, char *buf, size_t size);
int reg_key_exists(int64_t root, const char *path);

/* ---- com ---- */
VARIANT arg_make(VARTYPE vt, void *p);	/* a slot argument {vt, p} built in C for obj_call (connpt.c) */
HRESULT DllGetClassObject(const GUID *clsid, const GUID *iid, void **ppv);	/* exported (com.c) */
HRESULT stream_read(Obj *stm, void *buf, uint32_t cb, uint32_t *got);	/* provided by stream */
HRESULT stream_write(Obj *stm, const void *buf, uint32_t cb);	/* provided by stream */
/* ---- registry ---- */
#define H_HKEY 10		/* handle kind of an opened registry key (RegKey) */
/* Writes HKEY_CLASSES_ROOT entries for every registered coclass (classes.c; run by the registry's first use). */
void coclass_write_registry(void);
/* The bridge's AxCreator, CAxCtlServer and OleDoc objects, for DllRegisterServer / co_create (provided by ax). */
HRESULT ax_create_creator(const GUID *iid, Obj **out);
HRESULT ax_create_site(const GUID *iid, Obj **out);
HRESULT ax_create_doc(const GUID *iid, Obj **out);
/* ---- ax ---- */
/* Windows (x11.c): X11 child windows on the stand-in's own display connection; handles are X11 window ids. */
enum { XM_KEYDOWN = 1, XM_KEYUP, XM_BUTTONDOWN, XM_BUTTONUP, XM_EXPOSE, XM_FOCUSIN, XM_FOCUSOUT };
typedef struct XMsg { int kind, keysym, ch, x, y, button, shift; unsigned long time, win; } XMsg;
unsigned long xw_create(unsigned long parent, int x, int y, int w, int h, int input);	/* input: report its events */
void xw_on(unsigned long w, void (*fn)(void *ctx, const XMsg *m), void *ctx);	/* fn NULL: stop; ctx: an Obj, held while fn runs */
void xw_destroy(unsigned long w);
void xw_map(unsigned long w, int on);
void xw_bounds(unsigned long w, int x, int y, int cx, int cy);
void xw_reparent(unsigned long w, unsigned long parent, int x, int y);	/* parent 0: the root (detached) */
void xw_awt_sync(void);	/* the server has done AWT's requests so far */
int xw_size(unsigned long w, int *cx, int *cy);
void xw_focus(unsigned long w);
void xw_unfocus(unsigned long w);
void xw_draw(unsigned long w, uint32_t olecolor, const OLECHAR *text);	/* text NULL: none */
void xw_forward(unsigned long w, unsigned long to, const XMsg *m);	/* a key or button message, sent on to window to */
/* Hosting (ax.c): what a class hosted in a control site or a document site does; found by its Class. */
typedef struct OleVerbDef { int32_t id; const char *name; int32_t flags, attrs; } OleVerbDef;
typedef struct HostedOps {
	void (*attach)(Obj *o, unsigned long win, Obj *ambients);	/* win 0: detached */
	HRESULT (*verb)(Obj *o, int32_t verb);
	const OleVerbDef *verbs; int nverbs;
	void (*input)(Obj *o, const XMsg *m);		/* a message the listeners let through */
	void (*ambient)(Obj *o, int32_t dispid);	/* an ambient property changed */
	HRESULT (*open)(Obj *o, const char *path);	/* documents */
	HRESULT (*save)(Obj *o, const char *path, int remember);	/* path NULL: its own file; remember: it becomes its file */
} HostedOps;
void hosted_register(const Class *cls, const HostedOps *ops);
const HostedOps *hosted_ops(Obj *o);
extern const GUID CLSID_AxCreator, CLSID_CAxCtlServer, CLSID_OleDoc;	/* the bridge's own classes (ax_create_*: registry block) */

/* ---- typelib ---- */
/* The laid-out fields of a TKIND_RECORD type info (typelib.c). name/guid are borrowed while ti lives;
 * a VT_RECORD (or VT_ARRAY|VT_RECORD) field carries its record's type info in ti, with a reference. */
typedef struct RecField { BSTR name; VARTYPE vt; uint32_t offset, size; Obj *ti; } RecField;
typedef struct RecLayout { GUID guid; BSTR name; uint32_t size; int n; RecField *f; } RecLayout;
HRESULT ti_record(Obj *ti, RecLayout *out);	/* E_INVALIDARG unless ti is a TKIND_RECORD type info */
void ti_record_free(RecLayout *l);
/* A new IRecordInfo for a TKIND_RECORD type info (record.c). Its slots, as IRecordInfoJCW numbers them,
 * serve Variant VT_RECORD and SAFEARRAY record natives through obj_call (IID_IRecordInfo): 3 RecordInit(byref rec),
 * 4 RecordClear(rec), 5 RecordCopy(src, dst), 8 GetSize(VT_BYREF|VT_UI4 out), 16 RecordCreate(VT_BYREF out void*),
 * 17 RecordCreateCopy(src, VT_BYREF out void*), 18 RecordDestroy(rec). Records are malloc'd (task memory). */
HRESULT rec_info_new(Obj *ti, Obj **out);

/* ---- stream ---- */
/* A stream's bytes through its ISequentialStream slots (any stream object). */
HRESULT stream_read(Obj *stm, void *buf, uint32_t cb, uint32_t *got);
HRESULT stream_write(Obj *stm, const void *buf, uint32_t cb);	/* STG_E_MEDIUMFULL when not all were written */
/* A new IStream over an HGLOBAL (an H_GLOBAL handle entry), position 0, one reference. */
Obj *stream_new_hglobal(void);

/* ---- com ---- */
int class_registered(const GUID *clsid);	/* HKCR\CLSID\{...} has InprocServer32 or LocalServer32 (classes.c) */

/* ---- values and memory ---- */
/* LPSTR (memory.c): one byte per character, Latin-1, '?' for the rest; Variant and NativeMemory share it. */
char *ansi_from_w(const OLECHAR *s);	/* malloc'd */
OLECHAR *w_from_ansi(const char *s);	/* malloc'd */

#endif

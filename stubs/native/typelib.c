/*
 * STAND-IN for OLE automation type libraries (no Windows here): in-memory libraries made by
 * ComLib.createTypeLib[2] (ICreateTypeLib(2) objects that also answer ITypeLib(2), handing out
 * ICreateTypeInfo(2) objects that also answer ITypeInfo(2)); SaveAllChanges writes the stand-in's
 * own file format (not the real one), ComLib.loadTypeLib reads it back; the ITypeLibJCW,
 * ITypeInfoJCW and ICreateTypeInfoJCW natives and the type library ComLib natives.
 * Not the product's native library; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>

#define OBJ(p) ((Obj *)(uintptr_t)(p))
enum { TKIND_ENUM, TKIND_RECORD, TKIND_MODULE, TKIND_INTERFACE, TKIND_DISPATCH, TKIND_COCLASS, TKIND_ALIAS, TKIND_UNION };
enum { VAR_PERINSTANCE, VAR_STATIC, VAR_CONST, VAR_DISPATCH };
#define PARAMFLAG_FHASDEFAULT 0x20
#define MEMBERID_NIL (-1)
#define SYS_WIN64 3
#define TYPE_E_WRONGTYPEKIND ((HRESULT)0x8002802A)

/* ---- what a library keeps ---- */

typedef struct TD { VARTYPE vt; uint32_t href; struct TD *sub; uint16_t ndims; SAFEARRAYBOUND *b; } TD;	/* a TYPEDESC tree */
typedef struct Elem { TD *td; uint16_t flags; int hasdef; VARIANT def; } Elem;	/* an ELEMDESC */
typedef struct Cust { GUID guid; VARIANT v; } Cust;
typedef struct CustList { Cust *c; int n; } CustList;
typedef struct Func {
	int32_t memid, funckind, invkind, callconv;
	int16_t nparams, nopt, oVft;
	uint16_t flags;
	Elem ret, *params;
	int32_t *scodes; int nscodes;
	BSTR *names; int nnames;	/* the function's name, then its parameters' */
	BSTR doc, dll, entry;
	uint32_t helpctx, helpstrctx;
	CustList cust, *pcust;
} Func;
typedef struct Var {
	int32_t memid, kind, oInst;
	uint16_t flags;
	Elem e;
	VARIANT value;		/* VAR_CONST */
	BSTR name, doc;
	uint32_t helpctx, helpstrctx;
	CustList cust;
} Var;
typedef struct Impl { uint32_t href; int32_t flags; CustList cust; } Impl;
typedef struct TIData TIData;
typedef struct Ref { TIData *own; Obj *ext; char *path; int index; } Ref;	/* own library, another object, or a saved reference */
struct TIData {
	BSTR name, doc, schema;
	GUID guid;
	int32_t kind;
	uint16_t flags, major, minor, align;
	uint32_t helpctx, helpstrctx, size, cbAlign, cbVft;
	TD *alias;
	Func *funcs; int nfuncs;
	Var *vars; int nvars;
	Impl *impls; int nimpls;
	Ref *refs; int nrefs;
	CustList cust;
	Obj *wrapper;		/* the ITypeInfo object handed out, while it lives */
};
typedef struct TLib {
	Obj o;
	char *path;
	int create;		/* made by createTypeLib: answers ICreateTypeLib(2) too */
	BSTR name, doc, helpfile, helpdll;
	GUID guid;
	uint32_t lcid, helpctx, helpstrctx;
	uint16_t major, minor, flags;
	CustList cust;
	TIData **infos; int n;
	TIData **dead; int ndead;	/* deleted infos, kept while the library lives */
} TLib;
typedef struct TInfo { Obj o; TLib *lib; TIData *d; } TInfo;

static const GUID *const lib_iids[] = { &IID_ITypeLib, &IID_ITypeLib2, NULL };
static const GUID *const clib_iids[] = { &IID_ITypeLib, &IID_ITypeLib2, &IID_ICreateTypeLib, &IID_ICreateTypeLib2, NULL };
static const GUID *const info_iids[] = { &IID_ITypeInfo, &IID_ITypeInfo2, NULL };
static const GUID *const cinfo_iids[] = { &IID_ITypeInfo, &IID_ITypeInfo2, &IID_ICreateTypeInfo, &IID_ICreateTypeInfo2, NULL };
static HRESULT lib_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n);
static HRESULT info_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n);
static void lib_destroy(Obj *o);
static void info_destroy(Obj *o);
static const Class LibClass = { "TypeLib", lib_iids, lib_call, NULL, NULL, lib_destroy, NULL };
static const Class CLibClass = { "CreateTypeLib", clib_iids, lib_call, NULL, NULL, lib_destroy, NULL };
static const Class InfoClass = { "TypeInfo", info_iids, info_call, NULL, NULL, info_destroy, NULL };
static const Class CInfoClass = { "CreateTypeInfo", cinfo_iids, info_call, NULL, NULL, info_destroy, NULL };

static BSTR bdup(const OLECHAR *s) { return s ? bstr_alloc(s, (uint32_t)wlen(s)) : NULL; }
static void bset(BSTR *dst, const OLECHAR *s) { bstr_free(*dst); *dst = bdup(s); }
static int is_info(Obj *o) { return o && (o->cls == &InfoClass || o->cls == &CInfoClass); }
static int is_lib(Obj *o) { return o && (o->cls == &LibClass || o->cls == &CLibClass); }

static const char *tl_text(HRESULT hr)
{
	switch(hr)
	{
	case TYPE_E_NAMECONFLICT: return "Name already exists in the library";
	case TYPE_E_ELEMENTNOTFOUND: return "Element not found";
	case TYPE_E_INVALIDSTATE: return "Invalid state: the file is no valid type library";
	case TYPE_E_CANTLOADLIBRARY: return "Error loading type library";
	case TYPE_E_LIBNOTREGISTERED: return "Library not registered";
	case TYPE_E_WRONGTYPEKIND: return "Wrong type kind";
	case STG_E_ACCESSDENIED: return "Access denied: cannot write the type library file";
	}
	return NULL;
}

static int fail_j(JNIEnv *env, HRESULT hr, const char *src)
{
	if(FAILED(hr) && tl_text(hr)) set_error_info(NULL, src, tl_text(hr));
	else if(FAILED(hr)) clear_error_info();
	return check_hr(env, hr, src);
}

/* ---- freeing ---- */

static void td_free(TD *t) { if(!t) return; td_free(t->sub); free(t->b); free(t); }
static void elem_free(Elem *e) { td_free(e->td); if(e->hasdef) var_clear(&e->def); }
static void cust_free(CustList *c) { for(int i = 0; i < c->n; i++) var_clear(&c->c[i].v); free(c->c); c->c = NULL; c->n = 0; }

static void func_free(Func *f)
{
	elem_free(&f->ret);
	for(int i = 0; i < f->nparams; i++) { elem_free(&f->params[i]); if(f->pcust) cust_free(&f->pcust[i]); }
	free(f->params); free(f->pcust); free(f->scodes);
	for(int i = 0; i < f->nnames; i++) bstr_free(f->names[i]);
	free(f->names);
	bstr_free(f->doc); bstr_free(f->dll); bstr_free(f->entry);
	cust_free(&f->cust);
}

static void var_free_(Var *v)
{
	elem_free(&v->e);
	var_clear(&v->value);
	bstr_free(v->name); bstr_free(v->doc);
	cust_free(&v->cust);
}

static void tid_free(TIData *d)
{
	bstr_free(d->name); bstr_free(d->doc); bstr_free(d->schema);
	td_free(d->alias);
	for(int i = 0; i < d->nfuncs; i++) func_free(&d->funcs[i]);
	for(int i = 0; i < d->nvars; i++) var_free_(&d->vars[i]);
	for(int i = 0; i < d->nimpls; i++) cust_free(&d->impls[i].cust);
	for(int i = 0; i < d->nrefs; i++) { if(d->refs[i].ext) obj_release(d->refs[i].ext); free(d->refs[i].path); }
	free(d->funcs); free(d->vars); free(d->impls); free(d->refs);
	cust_free(&d->cust);
	free(d);
}

static void lib_destroy(Obj *o)
{
	TLib *l = (TLib *)o;
	for(int i = 0; i < l->n; i++) tid_free(l->infos[i]);
	for(int i = 0; i < l->ndead; i++) tid_free(l->dead[i]);
	free(l->infos); free(l->dead); free(l->path);
	bstr_free(l->name); bstr_free(l->doc); bstr_free(l->helpfile); bstr_free(l->helpdll);
	cust_free(&l->cust);
}

static void info_destroy(Obj *o)
{
	TInfo *t = (TInfo *)o;
	if(t->d->wrapper == o) t->d->wrapper = NULL;
	obj_release(&t->lib->o);
}

static TLib *lib_new(const char *path, int create)
{
	TLib *l = (TLib *)obj_new(create ? &CLibClass : &LibClass, sizeof(TLib));
	l->path = path ? strdup(path) : NULL;
	l->create = create;
	l->major = 1;
	return l;
}

/* The ITypeInfo object of d: the living one, or a new one holding the library. */
static Obj *info_obj(TLib *l, TIData *d)
{
	if(d->wrapper) { obj_addref(d->wrapper); return d->wrapper; }
	TInfo *t = (TInfo *)obj_new(l->create ? &CInfoClass : &InfoClass, sizeof(TInfo));
	t->lib = l;
	obj_addref(&l->o);
	t->d = d;
	d->wrapper = &t->o;
	return &t->o;
}

static int lib_index(TLib *l, TIData *d)
{
	for(int i = 0; i < l->n; i++) if(l->infos[i] == d) return i;
	return -1;
}

static TIData *lib_find(TLib *l, const OLECHAR *name)
{
	for(int i = 0; name && i < l->n; i++) if(l->infos[i]->name && !wcmp_ci(l->infos[i]->name, name)) return l->infos[i];
	return NULL;
}

/* ---- custom data ---- */

static HRESULT cust_set(CustList *c, const GUID *g, const VARIANT *v)
{
	if(!g || !v) return E_INVALIDARG;
	int i;
	for(i = 0; i < c->n && !guid_eq(&c->c[i].guid, g); i++);
	if(i == c->n) { c->c = realloc(c->c, (c->n + 1) * sizeof(Cust)); var_init(&c->c[c->n].v); c->c[c->n++].guid = *g; }
	var_clear(&c->c[i].v);
	return var_copy(&c->c[i].v, var_deref(v));
}

static HRESULT cust_get(CustList *c, VARIANT *g, VARIANT *out)
{
	GUID *pg = arg_ptr(g);
	if(!pg || !out || !out->byref) return E_INVALIDARG;
	static const VARIANT empty;
	for(int i = 0; i < c->n; i++) if(guid_eq(&c->c[i].guid, pg)) return out_var(out, &c->c[i].v);
	return out_var(out, &empty);
}

/* ---- reading descriptions from the caller's memory (64-bit layouts as the Java classes use them) ---- */

#define U16(p, o) (*(uint16_t *)((uint8_t *)(p) + (o)))
#define I16(p, o) (*(int16_t *)((uint8_t *)(p) + (o)))
#define I32(p, o) (*(int32_t *)((uint8_t *)(p) + (o)))
#define U32(p, o) (*(uint32_t *)((uint8_t *)(p) + (o)))
#define PTR(p, o) (*(uint8_t **)((uint8_t *)(p) + (o)))

static TD *td_read(const uint8_t *p, int depth)
{
	TD *t = calloc(1, sizeof(TD));
	t->vt = U16(p, 8);
	uint8_t *q = PTR(p, 0);
	if(depth > 16) return t;
	if((t->vt == VT_PTR || t->vt == VT_SAFEARRAY) && q) t->sub = td_read(q, depth + 1);
	else if(t->vt == VT_CARRAY && q)
	{
		t->sub = td_read(q, depth + 1);
		t->ndims = U16(q, 16);
		t->b = malloc(t->ndims * sizeof(SAFEARRAYBOUND) + 1);
		memcpy(t->b, q + 20, t->ndims * sizeof(SAFEARRAYBOUND));
	}
	else if(t->vt == VT_USERDEFINED) t->href = U32(p, 0);
	return t;
}

static TD *td_dup(const TD *s)
{
	if(!s) return NULL;
	TD *t = malloc(sizeof(TD));
	*t = *s;
	t->sub = td_dup(s->sub);
	if(s->b) { t->b = malloc(s->ndims * sizeof(SAFEARRAYBOUND) + 1); memcpy(t->b, s->b, s->ndims * sizeof(SAFEARRAYBOUND)); }
	return t;
}

static void elem_read(Elem *e, const uint8_t *p)
{
	e->td = td_read(p, 0);
	e->flags = U16(p, 24);
	uint8_t *dx = PTR(p, 16);
	var_init(&e->def);
	if(dx && (e->flags & PARAMFLAG_FHASDEFAULT)) { e->hasdef = 1; var_copy(&e->def, (VARIANT *)(dx + 8)); }
}

/* ---- handing out TYPEATTR, FUNCDESC, VARDESC, TLIBATTR: kept until the matching release ---- */

typedef struct Given { struct Given *next; void *desc; void **blocks; int nb; VARIANT **vars; int nv; } Given;
static Given *given;
static pthread_mutex_t given_mx = PTHREAD_MUTEX_INITIALIZER;

static void *g_alloc(Given *g, size_t n)
{
	void *p = calloc(1, n);
	g->blocks = realloc(g->blocks, (g->nb + 1) * sizeof(void *));
	g->blocks[g->nb++] = p;
	return p;
}

static VARIANT *g_var(Given *g, const VARIANT *v)
{
	VARIANT *r = g_alloc(g, sizeof(VARIANT));
	var_copy(r, v);
	g->vars = realloc(g->vars, (g->nv + 1) * sizeof(VARIANT *));
	g->vars[g->nv++] = r;
	return r;
}

static Given *g_new(size_t size)
{
	Given *g = calloc(1, sizeof(Given));
	g->desc = g_alloc(g, size);
	pthread_mutex_lock(&given_mx);
	g->next = given;
	given = g;
	pthread_mutex_unlock(&given_mx);
	return g;
}

/* Frees what g_new handed out as desc; pointers it did not hand out are left alone. */
static void g_release(void *desc, int schemaAt)
{
	Given **pp, *g = NULL;
	pthread_mutex_lock(&given_mx);
	for(pp = &given; *pp; pp = &(*pp)->next)
		if((*pp)->desc == desc) { g = *pp; *pp = g->next; break; }
	pthread_mutex_unlock(&given_mx);
	if(!g) return;
	if(schemaAt >= 0) free(PTR(desc, schemaAt));	/* unless the reader took it (the field is then 0) */
	for(int i = 0; i < g->nv; i++) var_clear(g->vars[i]);
	for(int i = 0; i < g->nb; i++) free(g->blocks[i]);
	free(g->blocks); free(g->vars); free(g);
}

static void td_write(Given *g, uint8_t *p, const TD *t)
{
	if(!t) return;
	U16(p, 8) = t->vt;
	if((t->vt == VT_PTR || t->vt == VT_SAFEARRAY) && t->sub)
	{
		uint8_t *q = g_alloc(g, 16);
		td_write(g, q, t->sub);
		PTR(p, 0) = q;
	}
	else if(t->vt == VT_CARRAY && t->sub)
	{
		uint8_t *q = g_alloc(g, 20 + 8 * (t->ndims ? t->ndims : 1));
		td_write(g, q, t->sub);
		U16(q, 16) = t->ndims;
		memcpy(q + 20, t->b, t->ndims * sizeof(SAFEARRAYBOUND));
		PTR(p, 0) = q;
	}
	else if(t->vt == VT_USERDEFINED) U32(p, 0) = t->href;
}

static void elem_write(Given *g, uint8_t *p, const Elem *e)
{
	td_write(g, p, e->td);
	U16(p, 24) = e->flags;
	if(e->hasdef)
	{
		uint8_t *dx = g_alloc(g, 32);
		U32(dx, 0) = 32;
		VARIANT *v = g_var(g, &e->def);
		memcpy(dx + 8, v, sizeof(VARIANT));	/* the copy lives at dx+8 ... */
		memset(v, 0, sizeof(VARIANT));		/* ... and is cleared there at release */
		g->vars[g->nv - 1] = (VARIANT *)(dx + 8);
		PTR(p, 16) = dx;
	}
}

/* ---- layout: sizes, alignment, offsets ---- */

static TIData *ref_data(TIData *d, uint32_t href, TLib **lib);

static void td_size(TIData *d, const TD *t, uint32_t *size, uint32_t *align, int depth)
{
	*size = 8; *align = 8;
	if(!t) return;
	switch(t->vt)
	{
	case VT_I1: case VT_UI1: *size = *align = 1; return;
	case VT_I2: case VT_UI2: case VT_BOOL: *size = *align = 2; return;
	case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR: case VT_HRESULT: *size = *align = 4; return;
	case VT_VARIANT: *size = 24; return;
	case VT_DECIMAL: *size = 16; return;
	case VT_CARRAY:
		td_size(d, t->sub, size, align, depth + 1);
		for(int i = 0; i < t->ndims; i++) *size *= t->b[i].cElements;
		return;
	case VT_USERDEFINED:
		{
			TIData *r = depth < 16 ? ref_data(d, t->href, NULL) : NULL;
			if(!r) return;
			if(r->kind == TKIND_ENUM) *size = *align = 4;
			else if(r->kind == TKIND_ALIAS) td_size(r, r->alias, size, align, depth + 1);
			else if(r->kind == TKIND_RECORD || r->kind == TKIND_UNION)
			{
				uint32_t s = 0, a = 1;
				for(int i = 0; i < r->nvars; i++)
				{
					uint32_t fs, fa;
					if(r->vars[i].kind != VAR_PERINSTANCE) continue;
					td_size(r, r->vars[i].e.td, &fs, &fa, depth + 1);
					if(r->align && fa > r->align) fa = r->align;
					if(r->kind == TKIND_RECORD) s = (s + fa - 1) / fa * fa + fs;
					else if(fs > s) s = fs;
					if(fa > a) a = fa;
				}
				*size = (s + a - 1) / a * a;
				*align = a;
			}
		}
		return;
	}
}

/* Lays the type out: record/union field offsets and size, vtable offsets of interface functions. */
static void layout(TIData *d, int depth)
{
	uint32_t size, align;
	d->size = 8; d->cbAlign = 8; d->cbVft = 0;
	if(d->kind == TKIND_RECORD || d->kind == TKIND_UNION)
	{
		uint32_t off = 0;
		for(int i = 0; i < d->nvars; i++)
		{
			Var *v = &d->vars[i];
			if(v->kind != VAR_PERINSTANCE) continue;
			td_size(d, v->e.td, &size, &align, 0);
			if(d->align && align > d->align) align = d->align;
			if(d->kind == TKIND_RECORD) { off = (off + align - 1) / align * align; v->oInst = (int32_t)off; off += size; }
			else v->oInst = 0;
		}
	}
	switch(d->kind)
	{
	case TKIND_RECORD: case TKIND_UNION:
		{
			uint32_t s = 0, a = 1;
			for(int i = 0; i < d->nvars; i++)
			{
				if(d->vars[i].kind != VAR_PERINSTANCE) continue;
				td_size(d, d->vars[i].e.td, &size, &align, 0);
				if(d->align && align > d->align) align = d->align;
				if(d->kind == TKIND_RECORD) { if((uint32_t)d->vars[i].oInst + size > s) s = d->vars[i].oInst + size; }
				else if(size > s) s = size;
				if(align > a) a = align;
			}
			d->size = (s + a - 1) / a * a;
			d->cbAlign = a;
		}
		break;
	case TKIND_ENUM: d->size = d->cbAlign = 4; break;
	case TKIND_ALIAS: td_size(d, d->alias, &d->size, &d->cbAlign, 0); break;
	case TKIND_DISPATCH: d->cbVft = 7 * 8; break;
	case TKIND_INTERFACE:
		{
			TIData *base = d->nimpls && depth < 16 ? ref_data(d, d->impls[0].href, NULL) : NULL;
			if(base) layout(base, depth + 1);
			d->cbVft = base ? base->cbVft : 0;
			for(int i = 0; i < d->nfuncs; i++) { d->funcs[i].oVft = (int16_t)d->cbVft; d->cbVft += 8; }
		}
		break;
	}
	if(d->align && d->kind != TKIND_RECORD && d->kind != TKIND_UNION) d->cbAlign = d->align;
}

/* ---- saving and loading: the stand-in's own file format ---- */

static const char MAGIC[8] = "IZMTLB1";
typedef struct Buf { uint8_t *p; size_t n, cap; } Buf;

static void b_put(Buf *b, const void *d, size_t n)
{
	if(b->n + n > b->cap) { b->cap = (b->n + n) * 2 + 256; b->p = realloc(b->p, b->cap); }
	memcpy(b->p + b->n, d, n);
	b->n += n;
}
static void b_u32(Buf *b, uint32_t v) { b_put(b, &v, 4); }
static void b_str(Buf *b, const OLECHAR *s) { uint32_t n = s ? (uint32_t)wlen(s) : 0xFFFFFFFF; b_u32(b, n); if(s) b_put(b, s, n * 2); }

static void b_var(Buf *b, const VARIANT *v)
{
	VARTYPE vt = v->vt;
	if(vt == VT_BSTR) { b_u32(b, vt); b_str(b, v->bstrVal); return; }
	if(vt == VT_DECIMAL) { b_u32(b, vt); b_put(b, v, 16); return; }
	if(vt >= VT_I2 && vt <= VT_DATE) ; else if(vt == VT_ERROR || vt == VT_BOOL || (vt >= VT_I1 && vt <= VT_UINT)) ; else vt = VT_EMPTY;
	b_u32(b, vt);
	if(vt != VT_EMPTY) b_put(b, &v->llVal, 8);
}

static void b_td(Buf *b, const TD *t)
{
	if(!t) { b_u32(b, 0xFFFFFFFF); return; }
	b_u32(b, t->vt); b_u32(b, t->href); b_u32(b, t->ndims);
	b_put(b, t->b, t->ndims * sizeof(SAFEARRAYBOUND));
	b_td(b, t->sub);
}

static void b_elem(Buf *b, const Elem *e) { b_td(b, e->td); b_u32(b, e->flags); b_u32(b, e->hasdef); if(e->hasdef) b_var(b, &e->def); }
static void b_cust(Buf *b, const CustList *c) { b_u32(b, c->n); for(int i = 0; i < c->n; i++) { b_put(b, &c->c[i].guid, 16); b_var(b, &c->c[i].v); } }

static void b_lib(Buf *b, TLib *l)
{
	b_put(b, MAGIC, 8);
	b_str(b, l->name); b_str(b, l->doc); b_str(b, l->helpfile); b_str(b, l->helpdll);
	b_put(b, &l->guid, 16);
	b_u32(b, l->lcid); b_u32(b, l->helpctx); b_u32(b, l->helpstrctx);
	b_u32(b, l->major); b_u32(b, l->minor); b_u32(b, l->flags);
	b_cust(b, &l->cust);
	b_u32(b, l->n);
	for(int k = 0; k < l->n; k++)
	{
		TIData *d = l->infos[k];
		b_str(b, d->name); b_str(b, d->doc); b_str(b, d->schema);
		b_put(b, &d->guid, 16);
		b_u32(b, d->kind); b_u32(b, d->flags); b_u32(b, d->major); b_u32(b, d->minor); b_u32(b, d->align);
		b_u32(b, d->helpctx); b_u32(b, d->helpstrctx);
		b_td(b, d->alias);
		b_cust(b, &d->cust);
		b_u32(b, d->nrefs);
		for(int i = 0; i < d->nrefs; i++)
		{
			Ref *r = &d->refs[i];
			TInfo *x = r->ext && is_info(r->ext) ? (TInfo *)r->ext : NULL;
			const char *path = r->path ? r->path : x ? x->lib->path : NULL;
			int index = r->own ? lib_index(l, r->own) : r->path ? r->index : x ? lib_index(x->lib, x->d) : -1;
			OLECHAR *w = path ? w_from_utf8(path) : NULL;
			b_str(b, r->own ? NULL : w);
			free(w);
			b_u32(b, (uint32_t)index);
		}
		b_u32(b, d->nimpls);
		for(int i = 0; i < d->nimpls; i++) { b_u32(b, d->impls[i].href); b_u32(b, d->impls[i].flags); b_cust(b, &d->impls[i].cust); }
		b_u32(b, d->nvars);
		for(int i = 0; i < d->nvars; i++)
		{
			Var *v = &d->vars[i];
			b_u32(b, v->memid); b_u32(b, v->kind); b_u32(b, v->oInst); b_u32(b, v->flags);
			b_elem(b, &v->e); b_var(b, &v->value);
			b_str(b, v->name); b_str(b, v->doc);
			b_u32(b, v->helpctx); b_u32(b, v->helpstrctx);
			b_cust(b, &v->cust);
		}
		b_u32(b, d->nfuncs);
		for(int i = 0; i < d->nfuncs; i++)
		{
			Func *f = &d->funcs[i];
			b_u32(b, f->memid); b_u32(b, f->funckind); b_u32(b, f->invkind); b_u32(b, f->callconv);
			b_u32(b, f->nparams); b_u32(b, f->nopt); b_u32(b, f->flags);
			b_elem(b, &f->ret);
			for(int j = 0; j < f->nparams; j++) { b_elem(b, &f->params[j]); b_cust(b, &f->pcust[j]); }
			b_u32(b, f->nscodes);
			b_put(b, f->scodes, f->nscodes * 4);
			b_u32(b, f->nnames);
			for(int j = 0; j < f->nnames; j++) b_str(b, f->names[j]);
			b_str(b, f->doc); b_str(b, f->dll); b_str(b, f->entry);
			b_u32(b, f->helpctx); b_u32(b, f->helpstrctx);
			b_cust(b, &f->cust);
		}
	}
}

typedef struct Rd { const uint8_t *p; size_t n, pos; int bad; } Rd;

static int r_get(Rd *r, void *d, size_t n)
{
	if(r->bad || n > r->n - r->pos) { r->bad = 1; memset(d, 0, n); return 0; }
	memcpy(d, r->p + r->pos, n);
	r->pos += n;
	return 1;
}
static uint32_t r_u32(Rd *r) { uint32_t v; r_get(r, &v, 4); return v; }
static uint32_t r_cnt(Rd *r) { uint32_t v = r_u32(r); if(v > (r->n - r->pos)) { r->bad = 1; return 0; } return v; }	/* every counted item takes a byte at least */

static BSTR r_str(Rd *r)
{
	uint32_t n = r_u32(r);
	if(n == 0xFFFFFFFF || r->bad) return NULL;
	if(n > (r->n - r->pos) / 2) { r->bad = 1; return NULL; }
	BSTR s = bstr_alloc((const OLECHAR *)(r->p + r->pos), n);
	r->pos += n * 2;
	return s;
}

static void r_var(Rd *r, VARIANT *v)
{
	var_init(v);
	VARTYPE vt = (VARTYPE)r_u32(r);
	if(r->bad || vt == VT_EMPTY) return;
	if(vt == VT_BSTR) { v->bstrVal = r_str(r); v->vt = VT_BSTR; return; }
	if(vt == VT_DECIMAL) { r_get(r, v, 16); v->vt = VT_DECIMAL; return; }
	r_get(r, &v->llVal, 8);
	v->vt = vt;
}

static TD *r_td(Rd *r, int depth)
{
	uint32_t vt = r_u32(r);
	if(vt == 0xFFFFFFFF || r->bad) return NULL;
	if(depth > 16) { r->bad = 1; return NULL; }
	TD *t = calloc(1, sizeof(TD));
	t->vt = (VARTYPE)vt; t->href = r_u32(r); t->ndims = (uint16_t)r_cnt(r);
	t->b = malloc(t->ndims * sizeof(SAFEARRAYBOUND) + 1);
	r_get(r, t->b, t->ndims * sizeof(SAFEARRAYBOUND));
	t->sub = r_td(r, depth + 1);
	return t;
}

static void r_elem(Rd *r, Elem *e) { e->td = r_td(r, 0); e->flags = (uint16_t)r_u32(r); e->hasdef = r_u32(r) != 0; if(e->hasdef) r_var(r, &e->def); else var_init(&e->def); }

static void r_cust(Rd *r, CustList *c)
{
	c->n = (int)r_cnt(r);
	c->c = calloc(c->n + 1, sizeof(Cust));
	for(int i = 0; i < c->n; i++) { r_get(r, &c->c[i].guid, 16); r_var(r, &c->c[i].v); }
}

static TLib *r_lib(Rd *r, const char *path)
{
	char magic[8];
	TLib *l = lib_new(path, 0);
	r_get(r, magic, 8);
	l->name = r_str(r); l->doc = r_str(r); l->helpfile = r_str(r); l->helpdll = r_str(r);
	r_get(r, &l->guid, 16);
	l->lcid = r_u32(r); l->helpctx = r_u32(r); l->helpstrctx = r_u32(r);
	l->major = (uint16_t)r_u32(r); l->minor = (uint16_t)r_u32(r); l->flags = (uint16_t)r_u32(r);
	r_cust(r, &l->cust);
	int n = (int)r_cnt(r);
	l->infos = calloc(n + 1, sizeof(TIData *));
	int **ownref = calloc(n + 1, sizeof(int *));
	for(int k = 0; k < n && !r->bad; k++)
	{
		TIData *d = l->infos[l->n++] = calloc(1, sizeof(TIData));
		d->name = r_str(r); d->doc = r_str(r); d->schema = r_str(r);
		r_get(r, &d->guid, 16);
		d->kind = (int32_t)r_u32(r); d->flags = (uint16_t)r_u32(r); d->major = (uint16_t)r_u32(r); d->minor = (uint16_t)r_u32(r);
		d->align = (uint16_t)r_u32(r); d->helpctx = r_u32(r); d->helpstrctx = r_u32(r);
		d->alias = r_td(r, 0);
		r_cust(r, &d->cust);
		d->nrefs = (int)r_cnt(r);
		d->refs = calloc(d->nrefs + 1, sizeof(Ref));
		ownref[k] = calloc(d->nrefs + 1, sizeof(int));
		for(int i = 0; i < d->nrefs; i++)
		{
			BSTR p = r_str(r);
			d->refs[i].index = (int)r_u32(r);
			if(p) d->refs[i].path = utf8_from_w(p);
			else ownref[k][i] = 1;
			bstr_free(p);
		}
		d->nimpls = (int)r_cnt(r);
		d->impls = calloc(d->nimpls + 1, sizeof(Impl));
		for(int i = 0; i < d->nimpls; i++) { d->impls[i].href = r_u32(r); d->impls[i].flags = (int32_t)r_u32(r); r_cust(r, &d->impls[i].cust); }
		d->nvars = (int)r_cnt(r);
		d->vars = calloc(d->nvars + 1, sizeof(Var));
		for(int i = 0; i < d->nvars; i++)
		{
			Var *v = &d->vars[i];
			v->memid = (int32_t)r_u32(r); v->kind = (int32_t)r_u32(r); v->oInst = (int32_t)r_u32(r); v->flags = (uint16_t)r_u32(r);
			r_elem(r, &v->e); r_var(r, &v->value);
			v->name = r_str(r); v->doc = r_str(r);
			v->helpctx = r_u32(r); v->helpstrctx = r_u32(r);
			r_cust(r, &v->cust);
		}
		d->nfuncs = (int)r_cnt(r);
		d->funcs = calloc(d->nfuncs + 1, sizeof(Func));
		for(int i = 0; i < d->nfuncs && !r->bad; i++)
		{
			Func *f = &d->funcs[i];
			f->memid = (int32_t)r_u32(r); f->funckind = (int32_t)r_u32(r); f->invkind = (int32_t)r_u32(r); f->callconv = (int32_t)r_u32(r);
			f->nparams = (int16_t)r_cnt(r); f->nopt = (int16_t)r_u32(r); f->flags = (uint16_t)r_u32(r);
			r_elem(r, &f->ret);
			f->params = calloc(f->nparams + 1, sizeof(Elem));
			f->pcust = calloc(f->nparams + 1, sizeof(CustList));
			for(int j = 0; j < f->nparams; j++) { r_elem(r, &f->params[j]); r_cust(r, &f->pcust[j]); }
			f->nscodes = (int)r_cnt(r);
			f->scodes = calloc(f->nscodes + 1, 4);
			r_get(r, f->scodes, f->nscodes * 4);
			f->nnames = (int)r_cnt(r);
			f->names = calloc(f->nnames + 1, sizeof(BSTR));
			for(int j = 0; j < f->nnames; j++) f->names[j] = r_str(r);
			f->doc = r_str(r); f->dll = r_str(r); f->entry = r_str(r);
			f->helpctx = r_u32(r); f->helpstrctx = r_u32(r);
			r_cust(r, &f->cust);
		}
	}
	for(int k = 0; k < l->n; k++)
		for(int i = 0; i < l->infos[k]->nrefs; i++)
		{
			Ref *rf = &l->infos[k]->refs[i];
			if(!ownref[k][i]) continue;
			if(rf->index < 0 || rf->index >= l->n) r->bad = 1;
			else rf->own = l->infos[rf->index];
		}
	for(int k = 0; k < n; k++) free(ownref[k]);
	free(ownref);
	if(r->pos != r->n) r->bad = 1;
	return l;
}

/* Reads a library file: TYPE_E_CANTLOADLIBRARY when missing or not in this format, TYPE_E_INVALIDSTATE when damaged. */
static HRESULT lib_load(const char *path, TLib **out)
{
	*out = NULL;
	FILE *f = path ? fopen(path, "rb") : NULL;
	if(!f) return TYPE_E_CANTLOADLIBRARY;
	Buf b = { 0 };
	uint8_t chunk[4096];
	size_t k;
	while((k = fread(chunk, 1, sizeof chunk, f)) > 0) b_put(&b, chunk, k);
	fclose(f);
	if(b.n < 8 || memcmp(b.p, MAGIC, 8)) { free(b.p); return TYPE_E_CANTLOADLIBRARY; }
	Rd r = { b.p, b.n, 0, 0 };
	char *full = realpath(path, NULL);
	TLib *l = r_lib(&r, full ? full : path);
	free(full);
	free(b.p);
	if(r.bad) { obj_release(&l->o); return TYPE_E_INVALIDSTATE; }
	*out = l;
	return S_OK;
}

static HRESULT lib_save(TLib *l)
{
	for(int i = 0; i < l->n; i++) layout(l->infos[i], 0);
	FILE *f = l->path && *l->path ? fopen(l->path, "wb") : NULL;
	if(!f) return STG_E_ACCESSDENIED;
	Buf b = { 0 };
	b_lib(&b, l);
	size_t w = fwrite(b.p, 1, b.n, f);
	free(b.p);
	if(fclose(f) || w != b.n) return STG_E_ACCESSDENIED;
	return S_OK;
}

/* ---- references to other type infos ---- */

/* The type info data behind href of d (in d's library or another loaded one); lib: its library, unreferenced. */
static TIData *ref_data(TIData *d, uint32_t href, TLib **lib)
{
	if(href >= (uint32_t)d->nrefs) return NULL;
	Ref *r = &d->refs[href];
	if(r->own) return r->own;
	if(!r->ext && r->path)
	{
		TLib *l;
		if(FAILED(lib_load(r->path, &l))) return NULL;
		if(r->index >= 0 && r->index < l->n) r->ext = info_obj(l, l->infos[r->index]);
		obj_release(&l->o);
	}
	if(r->ext && is_info(r->ext)) { if(lib) *lib = ((TInfo *)r->ext)->lib; return ((TInfo *)r->ext)->d; }
	return NULL;
}

/* The ITypeInfo object for href, with a reference. */
static HRESULT ref_info(TInfo *t, uint32_t href, Obj **out)
{
	*out = NULL;
	TIData *r = ref_data(t->d, href, NULL);
	if(!r) return TYPE_E_ELEMENTNOTFOUND;
	if(t->d->refs[href].own) *out = info_obj(t->lib, r);
	else { *out = t->d->refs[href].ext; obj_addref(*out); }
	return S_OK;
}

static uint32_t ref_add(TInfo *t, Obj *o)
{
	TIData *d = t->d;
	TInfo *x = is_info(o) ? (TInfo *)o : NULL;
	for(int i = 0; i < d->nrefs; i++)
		if((x && x->lib == t->lib && d->refs[i].own == x->d) || d->refs[i].ext == o) return i;
	d->refs = realloc(d->refs, (d->nrefs + 1) * sizeof(Ref));
	Ref *r = &d->refs[d->nrefs];
	memset(r, 0, sizeof *r);
	if(x && x->lib == t->lib) r->own = x->d;
	else { r->ext = o; obj_addref(o); }
	return d->nrefs++;
}

/* ---- finding members ---- */

static int func_of_memid(TIData *d, int32_t memid, int32_t invkind)
{
	for(int i = 0; i < d->nfuncs; i++) if(d->funcs[i].memid == memid && (!invkind || (d->funcs[i].invkind & invkind))) return i;
	return -1;
}

static int var_of_memid(TIData *d, int32_t memid)
{
	for(int i = 0; i < d->nvars; i++) if(d->vars[i].memid == memid) return i;
	return -1;
}

static int name_used(TIData *d, const OLECHAR *name, int skipVar)
{
	for(int i = 0; i < d->nvars; i++) if(i != skipVar && d->vars[i].name && !wcmp_ci(d->vars[i].name, name)) return 1;
	return 0;
}

/* ---- ICreateTypeLib(2), ITypeLib2 slots ---- */

static void o_int(VARIANT *a, int64_t v) { if(a && a->byref) out_int(a, v); }
static void o_bstr(VARIANT *a, const OLECHAR *s) { if(a && a->byref) out_bstr(a, bdup(s)); }

static HRESULT lib_call2(TLib *l, const GUID *iid, int slot, VARIANT **a, int n)
{
	int cr = iid && (guid_eq(iid, &IID_ICreateTypeLib) || guid_eq(iid, &IID_ICreateTypeLib2));
	if(!cr)
	{
		if(slot == 13 && n >= 2) return cust_get(&l->cust, a[0], a[1]);
		if(slot == 14 && n >= 2)
		{
			/* unique names (ignoring case) and their total length */
			BSTR *seen = NULL;
			int ns = 0;
			uint32_t chars = 0;
			for(int k = -1; k < l->n; k++)
			{
				TIData *d = k < 0 ? NULL : l->infos[k];
				int cnt = !d ? 1 : 1 + d->nvars;
				for(int i = 0; d && i < d->nfuncs; i++) cnt += d->funcs[i].nnames;
				for(int i = 0; i < cnt; i++)
				{
					BSTR s = !d ? l->name : i == 0 ? d->name : i <= d->nvars ? d->vars[i - 1].name : NULL;
					for(int f = 0, j = i - 1 - (d ? d->nvars : 0); !s && d && f < d->nfuncs; j -= d->funcs[f].nnames, f++)
						if(j < d->funcs[f].nnames) s = d->funcs[f].names[j];
					int dup = !s;
					for(int m = 0; !dup && m < ns; m++) dup = !wcmp_ci(seen[m], s);
					if(dup) continue;
					seen = realloc(seen, (ns + 1) * sizeof(BSTR));
					seen[ns++] = s;
					chars += (uint32_t)wlen(s);
				}
			}
			free(seen);
			o_int(a[0], ns);
			o_int(a[1], chars);
			return S_OK;
		}
		if(slot == 15 && n >= 6)
		{
			int32_t idx = (int32_t)arg_int(a[0]);
			if(idx >= l->n) return TYPE_E_ELEMENTNOTFOUND;
			TIData *d = idx < 0 ? NULL : l->infos[idx];
			o_bstr(a[3], d ? d->doc : l->doc);
			o_int(a[4], d ? d->helpstrctx : l->helpstrctx);
			o_bstr(a[5], l->helpdll);
			return S_OK;
		}
		return E_NOTIMPL;
	}
	switch(slot)
	{
	case 3:
		{
			if(n < 3) return E_INVALIDARG;
			BSTR name = arg_ptr(a[0]);
			int32_t kind = (int32_t)arg_int(a[1]);
			if(!name || kind < TKIND_ENUM || kind > TKIND_UNION) return E_INVALIDARG;
			if(lib_find(l, name)) return TYPE_E_NAMECONFLICT;
			TIData *d = calloc(1, sizeof(TIData));
			d->name = bdup(name);
			d->kind = kind;
			l->infos = realloc(l->infos, (l->n + 1) * sizeof(TIData *));
			l->infos[l->n++] = d;
			return out_obj(a[2], info_obj(l, d));
		}
	case 4: if(n < 1) return E_INVALIDARG; bset(&l->name, arg_ptr(a[0])); return S_OK;
	case 5: if(n < 2) return E_INVALIDARG; l->major = (uint16_t)arg_int(a[0]); l->minor = (uint16_t)arg_int(a[1]); return S_OK;
	case 6: if(n < 1 || !arg_ptr(a[0])) return E_INVALIDARG; l->guid = *(GUID *)arg_ptr(a[0]); return S_OK;
	case 7: if(n < 1) return E_INVALIDARG; bset(&l->doc, arg_ptr(a[0])); return S_OK;
	case 8: if(n < 1) return E_INVALIDARG; bset(&l->helpfile, arg_ptr(a[0])); return S_OK;
	case 9: if(n < 1) return E_INVALIDARG; l->helpctx = (uint32_t)arg_int(a[0]); return S_OK;
	case 10: if(n < 1) return E_INVALIDARG; l->lcid = (uint32_t)arg_int(a[0]); return S_OK;
	case 11: if(n < 1) return E_INVALIDARG; l->flags = (uint16_t)arg_int(a[0]); return S_OK;
	case 12: return lib_save(l);
	case 13:
		{
			if(n < 1) return E_INVALIDARG;
			TIData *d = lib_find(l, arg_ptr(a[0]));
			if(!d) return TYPE_E_ELEMENTNOTFOUND;
			int i = lib_index(l, d);
			memmove(l->infos + i, l->infos + i + 1, (l->n - i - 1) * sizeof(TIData *));
			l->n--;
			l->dead = realloc(l->dead, (l->ndead + 1) * sizeof(TIData *));
			l->dead[l->ndead++] = d;
			return S_OK;
		}
	case 14: if(n < 2) return E_INVALIDARG; return cust_set(&l->cust, arg_ptr(a[0]), arg_ptr(a[1]));
	case 15: if(n < 1) return E_INVALIDARG; l->helpstrctx = (uint32_t)arg_int(a[0]); return S_OK;
	case 16: if(n < 1) return E_INVALIDARG; bset(&l->helpdll, arg_ptr(a[0])); return S_OK;
	}
	return E_NOTIMPL;
}

static HRESULT lib_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	HRESULT hr = lib_call2((TLib *)o, iid, slot, a, n);
	if(FAILED(hr)) obj_fail(o, iid, hr, tl_text(hr));
	return hr;
}

/* ---- ICreateTypeInfo(2), ITypeInfo2 slots ---- */

static HRESULT add_func(TIData *d, uint32_t index, const uint8_t *fd)
{
	if(!fd) return E_INVALIDARG;
	if(index > (uint32_t)d->nfuncs) return TYPE_E_ELEMENTNOTFOUND;
	Func f;
	memset(&f, 0, sizeof f);
	f.memid = I32(fd, 0);
	f.funckind = I32(fd, 24); f.invkind = I32(fd, 28); f.callconv = I32(fd, 32);
	f.nparams = I16(fd, 36); f.nopt = I16(fd, 38); f.oVft = I16(fd, 40);
	f.nscodes = I16(fd, 42);
	f.flags = U16(fd, 80);
	if(f.nparams < 0 || f.nscodes < 0 || (f.nparams && !PTR(fd, 16))) return E_INVALIDARG;
	if(f.memid == MEMBERID_NIL) f.memid = 0x60000000 + d->nfuncs;
	elem_read(&f.ret, fd + 48);
	f.params = calloc(f.nparams + 1, sizeof(Elem));
	f.pcust = calloc(f.nparams + 1, sizeof(CustList));
	for(int i = 0; i < f.nparams; i++) elem_read(&f.params[i], PTR(fd, 16) + 32 * i);
	f.scodes = calloc(f.nscodes + 1, 4);
	if(f.nscodes && PTR(fd, 8)) memcpy(f.scodes, PTR(fd, 8), f.nscodes * 4);
	d->funcs = realloc(d->funcs, (d->nfuncs + 1) * sizeof(Func));
	memmove(d->funcs + index + 1, d->funcs + index, (d->nfuncs - index) * sizeof(Func));
	d->funcs[index] = f;
	d->nfuncs++;
	return S_OK;
}

static HRESULT add_var(TIData *d, uint32_t index, const uint8_t *vd)
{
	if(!vd) return E_INVALIDARG;
	if(index > (uint32_t)d->nvars) return TYPE_E_ELEMENTNOTFOUND;
	Var v;
	memset(&v, 0, sizeof v);
	v.memid = I32(vd, 0);
	v.flags = U16(vd, 56);
	v.kind = I32(vd, 60);
	if(v.kind == VAR_CONST) { if(!PTR(vd, 16)) return E_INVALIDARG; var_copy(&v.value, (VARIANT *)PTR(vd, 16)); }
	else v.oInst = I32(vd, 16);
	if(v.memid == MEMBERID_NIL) v.memid = 0x40000000 + d->nvars;
	elem_read(&v.e, vd + 24);
	d->vars = realloc(d->vars, (d->nvars + 1) * sizeof(Var));
	memmove(d->vars + index + 1, d->vars + index, (d->nvars - index) * sizeof(Var));
	d->vars[index] = v;
	d->nvars++;
	return S_OK;
}

#define IDX(i, cnt) if((uint32_t)(i) >= (uint32_t)(cnt)) return TYPE_E_ELEMENTNOTFOUND

static HRESULT info_call2(TInfo *t, const GUID *iid, int slot, VARIANT **a, int n)
{
	TIData *d = t->d;
	int cr = iid && (guid_eq(iid, &IID_ICreateTypeInfo) || guid_eq(iid, &IID_ICreateTypeInfo2));
	uint32_t i0 = n > 0 ? (uint32_t)arg_int(a[0]) : 0;
	if(!cr)
	{
		switch(slot)
		{
		case 22: if(n < 1) return E_INVALIDARG; o_int(a[0], d->kind); return S_OK;
		case 23: if(n < 1) return E_INVALIDARG; o_int(a[0], d->flags); return S_OK;
		case 24:
			{
				if(n < 3) return E_INVALIDARG;
				int i = func_of_memid(d, (int32_t)arg_int(a[0]), (int32_t)arg_int(a[1]));
				if(i < 0) return TYPE_E_ELEMENTNOTFOUND;
				o_int(a[2], i);
				return S_OK;
			}
		case 25:
			{
				if(n < 2) return E_INVALIDARG;
				int i = var_of_memid(d, (int32_t)arg_int(a[0]));
				if(i < 0) return TYPE_E_ELEMENTNOTFOUND;
				o_int(a[1], i);
				return S_OK;
			}
		case 26: if(n < 2) return E_INVALIDARG; return cust_get(&d->cust, a[0], a[1]);
		case 27: if(n < 3) return E_INVALIDARG; IDX(i0, d->nfuncs); return cust_get(&d->funcs[i0].cust, a[1], a[2]);
		case 28:
			{
				if(n < 4) return E_INVALIDARG;
				IDX(i0, d->nfuncs);
				uint32_t p = (uint32_t)arg_int(a[1]);
				IDX(p, d->funcs[i0].nparams);
				return cust_get(&d->funcs[i0].pcust[p], a[2], a[3]);
			}
		case 29: if(n < 3) return E_INVALIDARG; IDX(i0, d->nvars); return cust_get(&d->vars[i0].cust, a[1], a[2]);
		case 30: if(n < 3) return E_INVALIDARG; IDX(i0, d->nimpls); return cust_get(&d->impls[i0].cust, a[1], a[2]);
		case 31:
			{
				if(n < 6) return E_INVALIDARG;
				int32_t memid = (int32_t)arg_int(a[0]);
				const OLECHAR *doc = d->doc;
				uint32_t ctx = d->helpstrctx;
				if(memid != MEMBERID_NIL)
				{
					int f = func_of_memid(d, memid, 0), v = var_of_memid(d, memid);
					if(f < 0 && v < 0) return TYPE_E_ELEMENTNOTFOUND;
					doc = f >= 0 ? d->funcs[f].doc : d->vars[v].doc;
					ctx = f >= 0 ? d->funcs[f].helpstrctx : d->vars[v].helpstrctx;
				}
				o_bstr(a[3], doc);
				o_int(a[4], ctx);
				o_bstr(a[5], t->lib->helpdll);
				return S_OK;
			}
		}
		return E_NOTIMPL;
	}
	switch(slot)
	{
	case 3: if(n < 1 || !arg_ptr(a[0])) return E_INVALIDARG; d->guid = *(GUID *)arg_ptr(a[0]); return S_OK;
	case 4: if(n < 1) return E_INVALIDARG; d->flags = (uint16_t)i0; return S_OK;
	case 5: if(n < 1) return E_INVALIDARG; bset(&d->doc, arg_ptr(a[0])); return S_OK;
	case 6: if(n < 1) return E_INVALIDARG; d->helpctx = i0; return S_OK;
	case 7: if(n < 2) return E_INVALIDARG; d->major = (uint16_t)i0; d->minor = (uint16_t)arg_int(a[1]); return S_OK;
	case 8:
		if(n < 2 || !arg_ptr(a[0])) return E_INVALIDARG;
		return out_int(a[1], ref_add(t, arg_ptr(a[0])));
	case 9: if(n < 2) return E_INVALIDARG; return add_func(d, i0, (const uint8_t *)(uintptr_t)arg_int(a[1]));
	case 10:
		{
			if(n < 2) return E_INVALIDARG;
			uint32_t href = (uint32_t)arg_int(a[1]);
			if(i0 > (uint32_t)d->nimpls) return TYPE_E_ELEMENTNOTFOUND;
			if(href >= (uint32_t)d->nrefs) return TYPE_E_ELEMENTNOTFOUND;
			d->impls = realloc(d->impls, (d->nimpls + 1) * sizeof(Impl));
			memmove(d->impls + i0 + 1, d->impls + i0, (d->nimpls - i0) * sizeof(Impl));
			memset(&d->impls[i0], 0, sizeof(Impl));
			d->impls[i0].href = href;
			d->nimpls++;
			return S_OK;
		}
	case 11: if(n < 2) return E_INVALIDARG; IDX(i0, d->nimpls); d->impls[i0].flags = (int32_t)arg_int(a[1]); return S_OK;
	case 12: if(n < 1) return E_INVALIDARG; d->align = (uint16_t)i0; return S_OK;
	case 13: if(n < 1) return E_INVALIDARG; bset(&d->schema, arg_ptr(a[0])); return S_OK;
	case 14: if(n < 2) return E_INVALIDARG; return add_var(d, i0, (const uint8_t *)(uintptr_t)arg_int(a[1]));
	case 16:
		if(n < 2 || !arg_ptr(a[1])) return E_INVALIDARG;
		IDX(i0, d->nvars);
		if(name_used(d, arg_ptr(a[1]), (int)i0)) return TYPE_E_NAMECONFLICT;
		bset(&d->vars[i0].name, arg_ptr(a[1]));
		return S_OK;
	case 17:
		{
			if(n < 1 || !arg_int(a[0])) return E_INVALIDARG;
			if(d->kind != TKIND_ALIAS) return TYPE_E_WRONGTYPEKIND;
			td_free(d->alias);
			d->alias = td_read((const uint8_t *)(uintptr_t)arg_int(a[0]), 0);
			return S_OK;
		}
	case 18: if(n < 3) return E_INVALIDARG; IDX(i0, d->nfuncs); bset(&d->funcs[i0].dll, arg_ptr(a[1])); bset(&d->funcs[i0].entry, arg_ptr(a[2])); return S_OK;
	case 19: if(n < 2) return E_INVALIDARG; IDX(i0, d->nfuncs); bset(&d->funcs[i0].doc, arg_ptr(a[1])); return S_OK;
	case 20: if(n < 2) return E_INVALIDARG; IDX(i0, d->nvars); bset(&d->vars[i0].doc, arg_ptr(a[1])); return S_OK;
	case 21: if(n < 2) return E_INVALIDARG; IDX(i0, d->nfuncs); d->funcs[i0].helpctx = (uint32_t)arg_int(a[1]); return S_OK;
	case 22: if(n < 2) return E_INVALIDARG; IDX(i0, d->nvars); d->vars[i0].helpctx = (uint32_t)arg_int(a[1]); return S_OK;
	case 23: if(n < 2) return E_INVALIDARG; IDX(i0, d->nfuncs); return S_OK;	/* the marshalling opcode string is not kept */
	case 25: layout(d, 0); return S_OK;
	case 26: if(n < 1) return E_INVALIDARG; IDX(i0, d->nfuncs); goto delfunc;
	case 27:
		if(n < 2) return E_INVALIDARG;
		i0 = (uint32_t)func_of_memid(d, (int32_t)arg_int(a[0]), (int32_t)arg_int(a[1]));
		IDX(i0, d->nfuncs);
	delfunc:
		func_free(&d->funcs[i0]);
		memmove(d->funcs + i0, d->funcs + i0 + 1, (d->nfuncs - i0 - 1) * sizeof(Func));
		d->nfuncs--;
		return S_OK;
	case 28: if(n < 1) return E_INVALIDARG; IDX(i0, d->nvars); goto delvar;
	case 29:
		if(n < 1) return E_INVALIDARG;
		i0 = (uint32_t)var_of_memid(d, (int32_t)arg_int(a[0]));
		IDX(i0, d->nvars);
	delvar:
		var_free_(&d->vars[i0]);
		memmove(d->vars + i0, d->vars + i0 + 1, (d->nvars - i0 - 1) * sizeof(Var));
		d->nvars--;
		return S_OK;
	case 30:
		if(n < 1) return E_INVALIDARG;
		IDX(i0, d->nimpls);
		cust_free(&d->impls[i0].cust);
		memmove(d->impls + i0, d->impls + i0 + 1, (d->nimpls - i0 - 1) * sizeof(Impl));
		d->nimpls--;
		return S_OK;
	case 31: if(n < 2) return E_INVALIDARG; return cust_set(&d->cust, arg_ptr(a[0]), arg_ptr(a[1]));
	case 32: if(n < 3) return E_INVALIDARG; IDX(i0, d->nfuncs); return cust_set(&d->funcs[i0].cust, arg_ptr(a[1]), arg_ptr(a[2]));
	case 33:
		{
			if(n < 4) return E_INVALIDARG;
			IDX(i0, d->nfuncs);
			uint32_t p = (uint32_t)arg_int(a[1]);
			IDX(p, d->funcs[i0].nparams);
			return cust_set(&d->funcs[i0].pcust[p], arg_ptr(a[2]), arg_ptr(a[3]));
		}
	case 34: if(n < 3) return E_INVALIDARG; IDX(i0, d->nvars); return cust_set(&d->vars[i0].cust, arg_ptr(a[1]), arg_ptr(a[2]));
	case 35: if(n < 3) return E_INVALIDARG; IDX(i0, d->nimpls); return cust_set(&d->impls[i0].cust, arg_ptr(a[1]), arg_ptr(a[2]));
	case 36: if(n < 1) return E_INVALIDARG; d->helpstrctx = i0; return S_OK;
	case 37: if(n < 2) return E_INVALIDARG; IDX(i0, d->nfuncs); d->funcs[i0].helpstrctx = (uint32_t)arg_int(a[1]); return S_OK;
	case 38: if(n < 2) return E_INVALIDARG; IDX(i0, d->nvars); d->vars[i0].helpstrctx = (uint32_t)arg_int(a[1]); return S_OK;
	case 40:
		{
			BSTR name = n > 0 ? arg_ptr(a[0]) : NULL;
			if(!name) return E_INVALIDARG;
			TIData *o = lib_find(t->lib, name);
			if(o && o != d) return TYPE_E_NAMECONFLICT;
			bset(&d->name, name);
			return S_OK;
		}
	}
	return E_NOTIMPL;
}

static HRESULT info_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	HRESULT hr = info_call2((TInfo *)o, iid, slot, a, n);
	if(FAILED(hr)) obj_fail(o, iid, hr, tl_text(hr));
	return hr;
}

/* ---- records: the laid-out fields of a TKIND_RECORD type info, for record.c ---- */

static Obj *ref_obj(TLib *l, TIData *d, uint32_t href)
{
	if(!ref_data(d, href, NULL)) return NULL;
	Ref *r = &d->refs[href];
	if(r->own) return info_obj(l, r->own);
	obj_addref(r->ext);
	return r->ext;
}

static VARTYPE td_vt(TLib *l, TIData *d, const TD *t, Obj **ti, int depth)
{
	if(!t || depth > 16) return VT_EMPTY;
	if(t->vt == VT_SAFEARRAY) { VARTYPE e = td_vt(l, d, t->sub, ti, depth + 1); return e == VT_EMPTY ? VT_EMPTY : (VARTYPE)(VT_ARRAY | e); }
	if(t->vt == VT_PTR && t->sub && t->sub->vt == VT_USERDEFINED)
	{
		VARTYPE vt = td_vt(l, d, t->sub, ti, depth + 1);
		if(vt == VT_UNKNOWN || vt == VT_DISPATCH) return vt;
		if(*ti) { obj_release(*ti); *ti = NULL; }
		return VT_PTR;
	}
	if(t->vt != VT_USERDEFINED) return t->vt;
	Obj *o = ref_obj(l, d, t->href);
	if(!o) return VT_EMPTY;
	VARTYPE vt = VT_UNKNOWN;
	if(is_info(o))
	{
		TInfo *x = (TInfo *)o;
		switch(x->d->kind)
		{
		case TKIND_ENUM: vt = VT_I4; break;
		case TKIND_ALIAS: vt = td_vt(x->lib, x->d, x->d->alias, ti, depth + 1); break;
		case TKIND_RECORD: *ti = o; return VT_RECORD;
		case TKIND_DISPATCH: vt = VT_DISPATCH; break;
		}
	}
	obj_release(o);
	return vt;
}

HRESULT ti_record(Obj *ti, RecLayout *out)
{
	memset(out, 0, sizeof *out);
	if(!is_info(ti) || ((TInfo *)ti)->d->kind != TKIND_RECORD) return E_INVALIDARG;
	TInfo *t = (TInfo *)ti;
	TIData *d = t->d;
	layout(d, 0);
	out->guid = d->guid;
	out->name = d->name;
	out->size = d->size;
	out->f = calloc(d->nvars + 1, sizeof(RecField));
	for(int i = 0; i < d->nvars; i++)
	{
		Var *v = &d->vars[i];
		if(v->kind != VAR_PERINSTANCE) continue;
		RecField *f = &out->f[out->n++];
		uint32_t align;
		f->name = v->name;
		f->offset = (uint32_t)v->oInst;
		td_size(d, v->e.td, &f->size, &align, 0);
		f->vt = td_vt(t->lib, d, v->e.td, &f->ti, 0);
	}
	return S_OK;
}

void ti_record_free(RecLayout *l)
{
	for(int i = 0; i < l->n; i++) if(l->f[i].ti) obj_release(l->f[i].ti);
	free(l->f);
	memset(l, 0, sizeof *l);
}

/* ---- registration ---- */

static void reg_key(char *key, size_t size, const GUID *libid, unsigned major, unsigned minor)
{
	char g[39];
	guid_to_str(libid, g);
	snprintf(key, size, "TypeLib\\%s\\%x.%x", g, major, minor);
}

static HRESULT lib_register(TLib *l, const char *path)
{
	char key[160], sub[200], flags[16];
	if(!path || !*path) return E_INVALIDARG;
	reg_key(key, sizeof key, &l->guid, l->major, l->minor);
	static const OLECHAR none[1];
	char *name = utf8_from_w(l->doc ? l->doc : l->name ? l->name : none);
	int e = reg_set_str(HKEY_CLASSES_ROOT, key, NULL, name);
	free(name);
	snprintf(sub, sizeof sub, "%s\\%x\\win64", key, l->lcid);
	if(!e) e = reg_set_str(HKEY_CLASSES_ROOT, sub, NULL, path);
	snprintf(sub, sizeof sub, "%s\\FLAGS", key);
	snprintf(flags, sizeof flags, "%u", l->flags);
	if(!e) e = reg_set_str(HKEY_CLASSES_ROOT, sub, NULL, flags);
	return e ? HRESULT_FROM_WIN32(e) : S_OK;
}

/* The registered path of a library (its lcid, then the lcid's language, then neutral), malloc'd or NULL. */
static char *lib_registered(const GUID *libid, unsigned major, unsigned minor, uint32_t lcid)
{
	char key[160], sub[200], buf[4096];
	uint32_t lcids[3] = { lcid, lcid & 0x3FF, 0 };
	reg_key(key, sizeof key, libid, major, minor);
	for(int i = 0; i < 3; i++)
	{
		snprintf(sub, sizeof sub, "%s\\%x\\win64", key, lcids[i]);
		if(!reg_get_str(HKEY_CLASSES_ROOT, sub, NULL, buf, sizeof buf)) return strdup(buf);
	}
	return NULL;
}

/* ---- ComLib natives ---- */

static TLib *as_lib(JNIEnv *env, jlong p, const char *src)
{
	if(!p) { CJE_NULL(env, src); return NULL; }
	if(!is_lib(OBJ(p))) { fail_j(env, E_NOINTERFACE, src); return NULL; }
	return (TLib *)OBJ(p);
}

static TInfo *as_info(JNIEnv *env, jlong p, const char *src)
{
	if(!p) { CJE_NULL(env, src); return NULL; }
	if(!is_info(OBJ(p))) { fail_j(env, E_NOINTERFACE, src); return NULL; }
	return (TInfo *)OBJ(p);
}

static jlong load_j(JNIEnv *env, jstring path, int regKind, const char *src)
{
	if(!path) { CJE_NULL(env, src); return 0; }
	char *p = utf8_from_jstr(env, path);
	TLib *l;
	HRESULT hr = lib_load(p, &l);
	free(p);
	if(SUCCEEDED(hr) && regKind == 1) { hr = lib_register(l, l->path); if(FAILED(hr)) obj_release(&l->o); }	/* REGKIND_REGISTER */
	if(fail_j(env, hr, src)) return 0;
	return (jlong)(uintptr_t)l;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniLoadTypeLib(JNIEnv *env, jclass c, jstring typeLib)
{
	return load_j(env, typeLib, 0, "ComLib.loadTypeLib");
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniLoadTypeLibEx(JNIEnv *env, jclass c, jstring typeLib, jint regKind)
{
	return load_j(env, typeLib, regKind, "ComLib.loadTypeLibEx");
}

static jlong create_j(JNIEnv *env, jstring name, const char *src)
{
	if(!name) { CJE_NULL(env, src); return 0; }
	char *p = utf8_from_jstr(env, name);
	TLib *l = lib_new(p, 1);
	free(p);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)l;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCreateTypeLib(JNIEnv *env, jclass c, jstring typeLibName)
{
	return create_j(env, typeLibName, "ComLib.createTypeLib");
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCreateTypeLib2(JNIEnv *env, jclass c, jstring typeLibName)
{
	return create_j(env, typeLibName, "ComLib.createTypeLib2");
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_ComLib_jniRegisterTypeLib(JNIEnv *env, jclass c, jlong typeLib, jstring fullPath)
{
	TLib *l = as_lib(env, typeLib, "ComLib.registerTypeLib");
	if(!l) return;
	char *p = utf8_from_jstr(env, fullPath);
	HRESULT hr = lib_register(l, p);
	free(p);
	fail_j(env, hr, "ComLib.registerTypeLib");
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_ComLib_queryPathOfRegTypeLib(JNIEnv *env, jclass c, jobject libId, jshort major, jshort minor, jint localId)
{
	GUID g;
	if(!guid_from_j(env, libId, &g)) return NULL;
	char *p = lib_registered(&g, (uint16_t)major, (uint16_t)minor, (uint32_t)localId);
	set_last_hr(p ? S_OK : TYPE_E_LIBNOTREGISTERED);
	jstring r = jstr_from_utf8(env, p);
	free(p);
	return r;
}

/* Equal for names that differ only in case: the hash runs over the upper-cased UTF-16 units. */
JNIEXPORT jint JNICALL Java_com_obtenex_comjni_ComLib_jniLHashValOfName(JNIEnv *env, jclass c, jint localeId, jstring name)
{
	if(!name) { set_last_hr(E_INVALIDARG); return 0; }
	OLECHAR *w = w_from_jstr(env, name);
	uint32_t h = 0x811C9DC5;
	for(OLECHAR *p = w; *p; p++)
	{
		OLECHAR ch = *p;
		if((ch >= 'a' && ch <= 'z') || (ch >= 0xE0 && ch <= 0xFE && ch != 0xF7)) ch -= 32;
		h = (h ^ ch) * 0x01000193;
	}
	free(w);
	set_last_hr(S_OK);
	return (jint)((h & 0xFFFF) | ((uint32_t)(localeId & 0xFF) << 16));
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniGetRecordInfoFromTypeInfo(JNIEnv *env, jclass c, jlong typeInfo)
{
	TInfo *t = as_info(env, typeInfo, "ComLib.getRecordInfoFromTypeInfo");
	if(!t) return 0;
	Obj *r = NULL;
	HRESULT hr = rec_info_new(&t->o, &r);
	if(fail_j(env, hr, "ComLib.getRecordInfoFromTypeInfo")) return 0;
	return (jlong)(uintptr_t)r;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniGetRecordInfoFromGuids(JNIEnv *env, jclass c, jobject typeLibId, jint major, jint minor, jint localeId, jobject typeInfoGuid)
{
	GUID lg, tg;
	if(!guid_from_j(env, typeLibId, &lg) || !guid_from_j(env, typeInfoGuid, &tg)) return 0;
	char *p = lib_registered(&lg, (uint16_t)major, (uint16_t)minor, (uint32_t)localeId);
	TLib *l = NULL;
	Obj *r = NULL;
	HRESULT hr = p ? lib_load(p, &l) : TYPE_E_LIBNOTREGISTERED;
	free(p);
	if(l)
	{
		int i;
		for(i = 0; i < l->n && !guid_eq(&l->infos[i]->guid, &tg); i++);
		hr = TYPE_E_ELEMENTNOTFOUND;
		if(i < l->n)
		{
			Obj *ti = info_obj(l, l->infos[i]);
			hr = rec_info_new(ti, &r);
			obj_release(ti);
		}
		obj_release(&l->o);
	}
	if(fail_j(env, hr, "ComLib.getRecordInfoFromGuids")) return 0;
	return (jlong)(uintptr_t)r;
}

/* ---- ITypeLibJCW natives ---- */

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniGetTypeInfoCount(JNIEnv *env, jclass c, jlong ptr)
{
	TLib *l = as_lib(env, ptr, "ITypeLib.GetTypeInfoCount");
	if(!l) return 0;
	set_last_hr(S_OK);
	return l->n;
}

static TIData *lib_at(JNIEnv *env, TLib *l, jint index, const char *src)
{
	if(index < 0 || index >= l->n) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, src); return NULL; }
	set_last_hr(S_OK);
	return l->infos[index];
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniGetTypeInfo(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TLib *l = as_lib(env, ptr, "ITypeLib.GetTypeInfo");
	TIData *d = l ? lib_at(env, l, index, "ITypeLib.GetTypeInfo") : NULL;
	return d ? (jlong)(uintptr_t)info_obj(l, d) : 0;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniGetTypeInfoOfGuid(JNIEnv *env, jclass c, jlong ptr, jobject guid)
{
	GUID g;
	TLib *l = as_lib(env, ptr, "ITypeLib.GetTypeInfoOfGuid");
	if(!l || !guid_from_j(env, guid, &g)) return 0;
	for(int i = 0; i < l->n; i++)
		if(guid_eq(&l->infos[i]->guid, &g)) { set_last_hr(S_OK); return (jlong)(uintptr_t)info_obj(l, l->infos[i]); }
	fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeLib.GetTypeInfoOfGuid");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniGetTypeInfoType(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TLib *l = as_lib(env, ptr, "ITypeLib.GetTypeInfoType");
	TIData *d = l ? lib_at(env, l, index, "ITypeLib.GetTypeInfoType") : NULL;
	return d ? d->kind : 0;
}

static void put_str(JNIEnv *env, jobjectArray a, const OLECHAR *s)
{
	if(!a || (*env)->GetArrayLength(env, a) < 1) return;
	jstring j = jstr_from_w(env, s);
	(*env)->SetObjectArrayElement(env, a, 0, j);
	if(j) (*env)->DeleteLocalRef(env, j);
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniGetDocumentation(JNIEnv *env, jclass c, jlong ptr, jint index, jobjectArray pName, jobjectArray pDocStr, jobjectArray pHelpFile)
{
	TLib *l = as_lib(env, ptr, "ITypeLib.GetDocumentation");
	if(!l) return 0;
	TIData *d = NULL;
	if(index != -1 && !(d = lib_at(env, l, index, "ITypeLib.GetDocumentation"))) return 0;
	put_str(env, pName, d ? d->name : l->name);
	put_str(env, pDocStr, d ? d->doc : l->doc);
	put_str(env, pHelpFile, l->helpfile);
	set_last_hr(S_OK);
	return (jint)(d ? d->helpctx : l->helpctx);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniGetLibAttr(JNIEnv *env, jclass c, jlong ptr)
{
	TLib *l = as_lib(env, ptr, "ITypeLib.GetLibAttr");
	if(!l) return 0;
	Given *g = g_new(32);
	uint8_t *a = g->desc;
	memcpy(a, &l->guid, 16);
	U32(a, 16) = l->lcid;
	I32(a, 20) = SYS_WIN64;
	U16(a, 24) = l->major;
	U16(a, 26) = l->minor;
	U16(a, 28) = l->flags;
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)a;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_ITypeLibJCW_jniReleaseTLibAttr(JNIEnv *env, jclass c, jlong ptr, jlong pTLibAttr)
{
	if(pTLibAttr) g_release((void *)(uintptr_t)pTLibAttr, -1);
	set_last_hr(S_OK);
}

/* ---- ITypeInfoJCW natives ---- */

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetImplTypeFlags(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetImplTypeFlags");
	if(!t) return 0;
	if(index < 0 || index >= t->d->nimpls) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeInfo.GetImplTypeFlags"); return 0; }
	set_last_hr(S_OK);
	return t->d->impls[index].flags;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetContainingTypeLib(JNIEnv *env, jclass c, jlong ptr, jintArray pIndex)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetContainingTypeLib");
	if(!t) return 0;
	jint i = lib_index(t->lib, t->d);
	if(pIndex && (*env)->GetArrayLength(env, pIndex) > 0) (*env)->SetIntArrayRegion(env, pIndex, 0, 1, &i);
	obj_addref(&t->lib->o);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)t->lib;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetTypeAttr(JNIEnv *env, jclass c, jlong ptr)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetTypeAttr");
	if(!t) return 0;
	TIData *d = t->d;
	layout(d, 0);
	Given *g = g_new(96);
	uint8_t *a = g->desc;
	memcpy(a, &d->guid, 16);
	U32(a, 16) = t->lib->lcid;
	I32(a, 24) = MEMBERID_NIL;
	I32(a, 28) = MEMBERID_NIL;
	if(d->schema)
	{
		size_t n = (wlen(d->schema) + 1) * sizeof(OLECHAR);
		PTR(a, 32) = malloc(n);
		memcpy(PTR(a, 32), d->schema, n);
	}
	U32(a, 40) = d->size;
	I32(a, 44) = d->kind;
	U16(a, 48) = (uint16_t)d->nfuncs;
	U16(a, 50) = (uint16_t)d->nvars;
	U16(a, 52) = (uint16_t)d->nimpls;
	U16(a, 54) = (uint16_t)d->cbVft;
	U16(a, 56) = (uint16_t)d->cbAlign;
	U16(a, 58) = d->flags;
	U16(a, 60) = d->major;
	U16(a, 62) = d->minor;
	if(d->kind == TKIND_ALIAS) td_write(g, a + 64, d->alias);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)a;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniReleaseTypeAttr(JNIEnv *env, jclass c, jlong ptr, jlong pTypeAttr)
{
	if(pTypeAttr) g_release((void *)(uintptr_t)pTypeAttr, 32);
	set_last_hr(S_OK);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetFuncDesc(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetFuncDesc");
	if(!t) return 0;
	if(index < 0 || index >= t->d->nfuncs) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeInfo.GetFuncDesc"); return 0; }
	layout(t->d, 0);
	Func *f = &t->d->funcs[index];
	Given *g = g_new(88);
	uint8_t *a = g->desc;
	I32(a, 0) = f->memid;
	if(f->nscodes) { PTR(a, 8) = g_alloc(g, f->nscodes * 4); memcpy(PTR(a, 8), f->scodes, f->nscodes * 4); }
	if(f->nparams)
	{
		PTR(a, 16) = g_alloc(g, 32 * f->nparams);
		for(int i = 0; i < f->nparams; i++) elem_write(g, PTR(a, 16) + 32 * i, &f->params[i]);
	}
	I32(a, 24) = f->funckind;
	I32(a, 28) = f->invkind;
	I32(a, 32) = f->callconv;
	I16(a, 36) = f->nparams;
	I16(a, 38) = f->nopt;
	I16(a, 40) = f->oVft;
	I16(a, 42) = (int16_t)f->nscodes;
	elem_write(g, a + 48, &f->ret);
	U16(a, 80) = f->flags;
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)a;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniReleaseFuncDesc(JNIEnv *env, jclass c, jlong ptr, jlong pFuncDesc)
{
	if(pFuncDesc) g_release((void *)(uintptr_t)pFuncDesc, -1);
	set_last_hr(S_OK);
}

/* VARDESC (64 bytes): memid @0, lpstrSchema @8, oInst/lpvarValue @16, elemdescVar @24, wVarFlags @56, varkind @60. */
JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetVarDesc(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetVarDesc");
	if(!t) return 0;
	if(index < 0 || index >= t->d->nvars) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeInfo.GetVarDesc"); return 0; }
	layout(t->d, 0);
	Var *v = &t->d->vars[index];
	Given *g = g_new(64);
	uint8_t *a = g->desc;
	I32(a, 0) = v->memid;
	if(v->kind == VAR_CONST) PTR(a, 16) = (uint8_t *)g_var(g, &v->value);
	else I32(a, 16) = v->oInst;
	elem_write(g, a + 24, &v->e);
	U16(a, 56) = v->flags;
	I32(a, 60) = v->kind;
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)a;
}

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniReleaseVarDesc(JNIEnv *env, jclass c, jlong ptr, jlong pVarDesc)
{
	if(pVarDesc) g_release((void *)(uintptr_t)pVarDesc, 8);
	set_last_hr(S_OK);
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetRefTypeOfImplType(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetRefTypeOfImplType");
	if(!t) return 0;
	if(index < 0 || index >= t->d->nimpls) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeInfo.GetRefTypeOfImplType"); return 0; }
	set_last_hr(S_OK);
	return (jint)t->d->impls[index].href;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetRefTypeInfo(JNIEnv *env, jclass c, jlong ptr, jint index)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetRefTypeInfo");
	if(!t) return 0;
	Obj *o;
	if(fail_j(env, ref_info(t, (uint32_t)index, &o), "ITypeInfo.GetRefTypeInfo")) return 0;
	return (jlong)(uintptr_t)o;
}

JNIEXPORT jint JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetDocumentation(JNIEnv *env, jclass c, jlong ptr, jint index, jobjectArray pName, jobjectArray pDocStr, jobjectArray pHelpFile)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetDocumentation");
	if(!t) return 0;
	TIData *d = t->d;
	const OLECHAR *name = d->name, *doc = d->doc;
	uint32_t ctx = d->helpctx;
	if(index != MEMBERID_NIL)
	{
		int f = func_of_memid(d, index, 0), v = var_of_memid(d, index);
		if(f < 0 && v < 0) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeInfo.GetDocumentation"); return 0; }
		name = f >= 0 ? (d->funcs[f].nnames ? d->funcs[f].names[0] : NULL) : d->vars[v].name;
		doc = f >= 0 ? d->funcs[f].doc : d->vars[v].doc;
		ctx = f >= 0 ? d->funcs[f].helpctx : d->vars[v].helpctx;
	}
	put_str(env, pName, name);
	put_str(env, pDocStr, doc);
	put_str(env, pHelpFile, t->lib->helpfile);
	set_last_hr(S_OK);
	return (jint)ctx;
}

JNIEXPORT jobjectArray JNICALL Java_com_obtenex_comjni_jcw_ITypeInfoJCW_jniGetNames(JNIEnv *env, jclass c, jlong ptr, jint memid, jint maxNames)
{
	TInfo *t = as_info(env, ptr, "ITypeInfo.GetNames");
	if(!t) return NULL;
	TIData *d = t->d;
	int f = func_of_memid(d, memid, 0), v = var_of_memid(d, memid);
	if(f < 0 && v < 0) { fail_j(env, TYPE_E_ELEMENTNOTFOUND, "ITypeInfo.GetNames"); return NULL; }
	BSTR *names = f >= 0 ? d->funcs[f].names : &d->vars[v].name;
	int n = f >= 0 ? d->funcs[f].nnames : d->vars[v].name ? 1 : 0;
	if(n > maxNames) n = maxNames < 0 ? 0 : maxNames;
	jobjectArray r = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for(int i = 0; r && i < n; i++) (*env)->SetObjectArrayElement(env, r, i, jstr_from_w(env, names[i]));
	set_last_hr(S_OK);
	return r;
}

/* ---- ICreateTypeInfoJCW native: SetFuncAndParamNames ---- */

JNIEXPORT void JNICALL Java_com_obtenex_comjni_jcw_ICreateTypeInfoJCW_jniSetNames(JNIEnv *env, jclass c, jlong nativePtr, jint index, jobjectArray names)
{
	TInfo *t = as_info(env, nativePtr, "ICreateTypeInfo.SetFuncAndParamNames");
	if(!t) return;
	if(!names) { CJE_NULL(env, "ICreateTypeInfo.SetFuncAndParamNames"); return; }
	TIData *d = t->d;
	int n = (*env)->GetArrayLength(env, names);
	HRESULT hr = t->o.cls != &CInfoClass ? E_NOINTERFACE : index < 0 || index >= d->nfuncs ? TYPE_E_ELEMENTNOTFOUND
		: n < 1 || n > d->funcs[index].nparams + 1 ? E_INVALIDARG : S_OK;
	BSTR *w = calloc(n + 1, sizeof(BSTR));
	for(int i = 0; i < n && SUCCEEDED(hr); i++)
	{
		jstring s = (*env)->GetObjectArrayElement(env, names, i);
		if(!s) { hr = E_INVALIDARG; break; }
		w[i] = bstr_from_jstr(env, s);
		(*env)->DeleteLocalRef(env, s);
	}
	/* another function of another kind with that name, or a variable, is a conflict */
	for(int i = 0; SUCCEEDED(hr) && i < d->nfuncs; i++)
		if(i != index && d->funcs[i].nnames && !wcmp_ci(d->funcs[i].names[0], w[0]) && d->funcs[i].invkind == d->funcs[index].invkind) hr = TYPE_E_NAMECONFLICT;
	if(SUCCEEDED(hr) && name_used(d, w[0], -1)) hr = TYPE_E_NAMECONFLICT;
	if(FAILED(hr))
	{
		for(int i = 0; i < n; i++) bstr_free(w[i]);
		free(w);
		fail_j(env, hr, "ICreateTypeInfo.SetFuncAndParamNames");
		return;
	}
	Func *f = &d->funcs[index];
	for(int i = 0; i < f->nnames; i++) bstr_free(f->names[i]);
	free(f->names);
	f->names = w;
	f->nnames = n;
	set_last_hr(S_OK);
}

/*
 * STAND-IN: the system picture object (StdPicture) for the stand-in of the bridge's native half
 * (libizmjnicom64) on Linux: Picture (IDispatch), IPicture and IPersist over BMP, WMF and EMF bytes
 * kept in a handle; ComLib.oleLoadPictureFile and ComLib.createPictureIndirect. Not the product's
 * native library and not Windows; see README.md.
 */
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>

enum { PICTYPE_NONE = 0, PICTYPE_BITMAP = 1, PICTYPE_METAFILE = 2, PICTYPE_ENHMETAFILE = 4 };

static const GUID CLSID_StdPicture = GUID_J(0x0BE35204, 0x8F91, 0x11CE);
static const GUID IID_Picture = GUID_J(0x7BF80981, 0xBF32, 0x101A);

typedef struct Picture {
	Obj o;
	int16_t type;
	int handle;		/* H_BITMAP / H_METAFILE / H_ENHMETAFILE entry holding the file's bytes */
	int owns;		/* the handle goes with the picture */
	int32_t width, height;	/* HIMETRIC */
	int hpal, hdc, keep;
} Picture;

static const GUID *const picture_iids[] = { &IID_IDispatch, &IID_Picture, &IID_IPicture, &IID_IPersist, NULL };
static const Member picture_members[] = {
	{ "Handle", 0, M_GET }, { "hPal", 2, M_PROP }, { "Type", 3, M_GET }, { "Width", 4, M_GET }, { "Height", 5, M_GET }, { NULL }
};
static HRESULT picture_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n);
static HRESULT picture_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
	const int32_t *named, int nNamed, VARIANT *result);
static void picture_destroy(Obj *o);
static const Class PictureClass = { "StdPicture", picture_iids, picture_call, picture_invoke, picture_members, picture_destroy, NULL };

static int kind_of(int type)
{
	return type == PICTYPE_BITMAP ? H_BITMAP : type == PICTYPE_METAFILE ? H_METAFILE : type == PICTYPE_ENHMETAFILE ? H_ENHMETAFILE : 0;
}

static uint32_t u32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static uint16_t u16(const uint8_t *p) { return (uint16_t)(p[0] | p[1] << 8); }

/* Pixels of a 96 dpi screen to HIMETRIC (0.01 mm), rounded. */
static int32_t px_himetric(int32_t px) { return (int32_t)(((int64_t)px * 2540 + 48) / 96); }

/* The picture type of bytes by their header, and its size in HIMETRIC; PICTYPE_NONE if none. */
static int picture_parse(const uint8_t *b, size_t n, int32_t *w, int32_t *h)
{
	*w = *h = 0;
	if(n >= 26 && b[0] == 'B' && b[1] == 'M')
	{
		if(u32(b + 14) == 12) { *w = px_himetric(u16(b + 18)); *h = px_himetric(u16(b + 20)); }
		else
		{
			int32_t y = (int32_t)u32(b + 22);
			*w = px_himetric((int32_t)u32(b + 18));
			*h = px_himetric(y < 0 ? -y : y);
		}
		return PICTYPE_BITMAP;
	}
	if(n >= 22 + 18 && u32(b) == 0x9AC6CDD7)		/* placeable metafile: bounding box in units per inch */
	{
		int inch = u16(b + 14);
		if(!inch) return PICTYPE_NONE;
		*w = (int32_t)(((int64_t)((int16_t)u16(b + 10) - (int16_t)u16(b + 6))) * 2540 / inch);
		*h = (int32_t)(((int64_t)((int16_t)u16(b + 12) - (int16_t)u16(b + 8))) * 2540 / inch);
		return PICTYPE_METAFILE;
	}
	if(n >= 18 && (u16(b) == 1 || u16(b) == 2) && u16(b + 2) == 9 && (u16(b + 4) == 0x300 || u16(b + 4) == 0x100))
	{
		/* plain metafile: the extent of its SetWindowExt record, in pixels */
		for(size_t p = 18; p + 10 <= n; )
		{
			size_t size = (size_t)u32(b + p) * 2;
			uint16_t fn = u16(b + p + 4);
			if(fn == 0 || size < 6) break;
			if(fn == 0x020C) { *h = px_himetric((int16_t)u16(b + p + 6)); *w = px_himetric((int16_t)u16(b + p + 8)); break; }
			p += size;
		}
		return PICTYPE_METAFILE;
	}
	if(n >= 88 && u32(b) == 1 && u32(b + 40) == 0x464D4520)	/* EMR_HEADER, " EMF": rclFrame in HIMETRIC */
	{
		*w = (int32_t)u32(b + 32) - (int32_t)u32(b + 24);
		*h = (int32_t)u32(b + 36) - (int32_t)u32(b + 28);
		return PICTYPE_ENHMETAFILE;
	}
	return PICTYPE_NONE;
}

static Picture *picture_new(void)
{
	Picture *p = (Picture *)obj_new(&PictureClass, sizeof(Picture));
	p->o.clsid = &CLSID_StdPicture;
	return p;
}

static void picture_destroy(Obj *o)
{
	Picture *p = (Picture *)o;
	HandleEntry *e = p->owns ? handle_get(p->handle, kind_of(p->type)) : NULL;
	if(!e) return;
	free(e->data);
	handle_free(p->handle);
}

static HRESULT picture_create(const GUID *iid, Obj **out)
{
	Picture *p = picture_new();
	HRESULT hr = obj_qi(&p->o, iid, out);
	obj_release(&p->o);
	return hr;
}

__attribute__((constructor)) static void picture_register(void)
{
	static const CoClass c = { "StdPicture", GUID_J(0x0BE35204, 0x8F91, 0x11CE), "Standard picture", picture_create, 0, 0 };
	coclass_register(&c);
}

static HRESULT picture_invoke(Obj *o, int32_t dispid, int flags, VARIANT *rgvarg, int n,
	const int32_t *named, int nNamed, VARIANT *result)
{
	Picture *p = (Picture *)o;
	if(flags & 4)		/* DISPATCH_PROPERTYPUT */
	{
		if(dispid != 2) return obj_fail(o, &IID_Picture, DISP_E_MEMBERNOTFOUND, NULL);
		VARIANT v;
		HRESULT hr = disp_put_value(rgvarg, n, nNamed, VT_I4, &v);
		if(SUCCEEDED(hr)) p->hpal = v.lVal;
		return FAILED(hr) ? obj_fail(o, &IID_Picture, hr, NULL) : hr;
	}
	switch(dispid)
	{
	case 0: result->vt = VT_I4; result->lVal = p->handle; return S_OK;
	case 2: result->vt = VT_I4; result->lVal = p->hpal; return S_OK;
	case 3: result->vt = VT_I2; result->iVal = p->type; return S_OK;
	case 4: result->vt = VT_I4; result->lVal = p->width; return S_OK;
	case 5: result->vt = VT_I4; result->lVal = p->height; return S_OK;
	}
	return obj_fail(o, &IID_Picture, DISP_E_MEMBERNOTFOUND, NULL);
}

static HRESULT picture_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Picture *p = (Picture *)o;
	if(iid && guid_eq(iid, &IID_IPersist))
	{
		if(slot != 3) return E_NOTIMPL;	/* GetClassID(pClassID) */
		if(n < 1 || !arg_ptr(a[0])) return E_POINTER;
		*(GUID *)arg_ptr(a[0]) = CLSID_StdPicture;
		return S_OK;
	}
	switch(slot)
	{
	case 3: return out_int(a[0], p->handle);
	case 4: return out_int(a[0], p->hpal);
	case 5: return out_int(a[0], p->type);
	case 6: return out_int(a[0], p->width);
	case 7: return out_int(a[0], p->height);
	case 8:		/* Render(hdc, x, y, cx, cy, xSrc, ySrc, cxSrc, cySrc, prcWBounds): there is no device to draw on */
		if(n < 9) return E_INVALIDARG;
		if(p->type == PICTYPE_NONE) return S_OK;
		if(!arg_int(a[0]) || !arg_int(a[3]) || !arg_int(a[4])) return obj_fail(o, &IID_IPicture, E_INVALIDARG, "Invalid device or extent");
		return S_OK;
	case 9: p->hpal = (int)arg_int(a[0]); return S_OK;
	case 10: return out_int(a[0], p->hdc);
	case 11:	/* SelectPicture(hdcIn, phdcOut, phbmpOut) */
		if(p->type != PICTYPE_BITMAP) return obj_fail(o, &IID_IPicture, E_FAIL, "Only a bitmap can be selected into a device context");
		if(n < 3) return E_INVALIDARG;
		if(arg_ptr(a[1])) out_int(a[1], p->hdc);
		if(arg_ptr(a[2])) out_int(a[2], p->handle);
		p->hdc = (int)arg_int(a[0]);
		return S_OK;
	case 12: return out_int(a[0], p->keep ? VARIANT_TRUE : VARIANT_FALSE);
	case 13: p->keep = arg_int(a[0]) != 0; return S_OK;
	case 14:	/* PictureChanged(): the size follows the handle's bytes again */
	{
		HandleEntry *e = handle_get(p->handle, kind_of(p->type));
		if(e) picture_parse(e->data, e->size, &p->width, &p->height);
		return S_OK;
	}
	case 15:	/* SaveAsFile(pStream, fSaveMemCopy, pcbSize) */
	{
		if(n < 3) return E_INVALIDARG;
		Obj *stm = arg_ptr(a[0]);
		if(!stm) return obj_fail(o, &IID_IPicture, E_POINTER, NULL);
		HandleEntry *e = handle_get(p->handle, kind_of(p->type));
		uint32_t size = e ? (uint32_t)e->size : 0;
		HRESULT hr = size ? stream_write(stm, e->data, size) : S_OK;
		if(FAILED(hr)) return obj_fail(o, &IID_IPicture, hr, NULL);
		if(arg_ptr(a[2])) out_int(a[2], size);
		return S_OK;
	}
	case 16: return out_int(a[0], p->type == PICTYPE_METAFILE || p->type == PICTYPE_ENHMETAFILE ? 3 : 0);	/* SCALABLE|TRANSPARENT */
	}
	return E_NOTIMPL;
}

static jlong picture_fail(JNIEnv *env, HRESULT hr, const char *source, const char *msg)
{
	set_error_info(&IID_IPicture, source, msg);
	check_hr(env, hr, source);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniLoadPictureFile(JNIEnv *env, jclass c, jstring path)
{
	if(!path) { CJE_NULL(env, "ComLib.oleLoadPictureFile"); return 0; }
	char *name = utf8_from_jstr(env, path);
	FILE *f = fopen(name, "rb");
	free(name);
	if(!f) return picture_fail(env, STG_E_FILENOTFOUND, "ComLib.oleLoadPictureFile", "File not found");
	size_t cap = 4096, n = 0, r;
	uint8_t *b = malloc(cap);
	while((r = fread(b + n, 1, cap - n, f)) > 0)
		if((n += r) == cap) b = realloc(b, cap *= 2);
	fclose(f);
	Picture *p = picture_new();
	p->type = (int16_t)picture_parse(b, n, &p->width, &p->height);
	if(p->type == PICTYPE_NONE)
	{
		free(b);
		obj_release(&p->o);
		return picture_fail(env, CTL_E_INVALIDPICTURE, "ComLib.oleLoadPictureFile", "Invalid picture");
	}
	p->handle = handle_new(b, n, kind_of(p->type));
	p->owns = 1;
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)p;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCreatePictureIndirect(JNIEnv *env, jclass c, jint type, jlong handle, jboolean owns)
{
	Picture *p = picture_new();
	if(type != PICTYPE_NONE)
	{
		HandleEntry *e = kind_of(type) ? handle_get((int)handle, kind_of(type)) : NULL;
		if(!e || picture_parse(e->data, e->size, &p->width, &p->height) != type)
		{
			obj_release(&p->o);
			return picture_fail(env, E_INVALIDARG, "ComLib.createPictureIndirect", "No picture of that type behind the handle");
		}
		p->type = (int16_t)type;
		p->handle = (int)handle;
		p->owns = owns;
	}
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)p;
}

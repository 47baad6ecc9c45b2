/*
 * STAND-IN: streams for the stand-in of the bridge's native half (libizmjnicom64) on Linux:
 * IStream / ISequentialStream objects over an HGLOBAL (ComLib.createStreamOnHGlobal) and over a
 * real file (Shell.createStreamOnFile). Not the product's native library and not Windows; see README.md.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

#define STG_E_INVALIDPOINTER ((HRESULT)0x80030009)
#define STG_E_LOCKVIOLATION ((HRESULT)0x80030021)
enum { STGM_READ = 0, STGM_WRITE = 1, STGM_READWRITE = 2, STGM_CREATE = 0x1000 };
enum { STG_LOCK_WRITE = 1, STG_LOCK_EXCLUSIVE = 2 };

typedef struct Lock { uint64_t off, cb; uint32_t type; } Lock;
/* What clones share: the bytes (an HGLOBAL entry or a file) and the locked regions. */
typedef struct Store {
	int refs;
	int hglobal;		/* H_GLOBAL handle, or 0 for a file */
	int fd;
	char *name;		/* the file's name, for Stat */
	uint32_t mode;		/* STGM flags it was opened with */
	Lock *locks;
	int nlocks;
} Store;
typedef struct Stream { Obj o; Store *st; uint64_t pos; } Stream;

static const GUID *const stream_iids[] = { &IID_IStream, &IID_ISequentialStream, NULL };
static HRESULT stream_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n);
static void stream_destroy(Obj *o);
static const Class StreamClass = { "Stream", stream_iids, stream_call, NULL, NULL, stream_destroy, NULL };

static Obj *stream_on(Store *st, uint64_t pos)
{
	Stream *s = (Stream *)obj_new(&StreamClass, sizeof(Stream));
	s->st = st;
	s->pos = pos;
	st->refs++;
	return &s->o;
}

static void stream_destroy(Obj *o)
{
	Store *st = ((Stream *)o)->st;
	if(--st->refs) return;
	if(st->hglobal)
	{
		HandleEntry *e = handle_get(st->hglobal, H_GLOBAL);
		if(e) free(e->data);
		handle_free(st->hglobal);
	}
	else close(st->fd);
	free(st->name);
	free(st->locks);
	free(st);
}

static HRESULT errno_hr(void)
{
	return errno == ENOENT || errno == ENOTDIR ? STG_E_FILENOTFOUND : STG_E_ACCESSDENIED;
}

static uint64_t store_size(Store *st)
{
	if(st->hglobal)
	{
		HandleEntry *e = handle_get(st->hglobal, H_GLOBAL);
		return e ? e->size : 0;
	}
	struct stat sb;
	return fstat(st->fd, &sb) == 0 ? (uint64_t)sb.st_size : 0;
}

static HRESULT store_resize(Store *st, uint64_t size)
{
	if(!st->hglobal) return ftruncate(st->fd, (off_t)size) == 0 ? S_OK : errno_hr();
	HandleEntry *e = handle_get(st->hglobal, H_GLOBAL);
	if(!e) return E_HANDLE;
	uint8_t *d = realloc(e->data, size ? size : 1);
	if(!d) return E_OUTOFMEMORY;
	if(size > e->size) memset(d + e->size, 0, size - e->size);
	e->data = d;
	e->size = size;
	return S_OK;
}

static HRESULT do_read(Stream *s, void *buf, uint32_t cb, uint32_t *got)
{
	*got = 0;
	if(!buf && cb) return STG_E_INVALIDPOINTER;
	if(s->st->hglobal)
	{
		HandleEntry *e = handle_get(s->st->hglobal, H_GLOBAL);
		if(!e) return E_HANDLE;
		if(s->pos < e->size) *got = (uint32_t)(e->size - s->pos < cb ? e->size - s->pos : cb);
		memcpy(buf, (uint8_t *)e->data + s->pos, *got);
	}
	else
	{
		ssize_t r = pread(s->st->fd, buf, cb, (off_t)s->pos);
		if(r < 0) return errno == EBADF ? STG_E_ACCESSDENIED : errno_hr();
		*got = (uint32_t)r;
	}
	s->pos += *got;
	return S_OK;
}

static HRESULT do_write(Stream *s, const void *buf, uint32_t cb, uint32_t *put)
{
	*put = 0;
	if(!buf && cb) return STG_E_INVALIDPOINTER;
	if(s->st->hglobal)
	{
		if(s->pos + cb > store_size(s->st))
		{
			HRESULT hr = store_resize(s->st, s->pos + cb);
			if(FAILED(hr)) return hr;
		}
		HandleEntry *e = handle_get(s->st->hglobal, H_GLOBAL);
		memcpy((uint8_t *)e->data + s->pos, buf, cb);
	}
	else
	{
		ssize_t r = pwrite(s->st->fd, buf, cb, (off_t)s->pos);
		if(r < 0) return errno == EBADF ? STG_E_ACCESSDENIED : errno_hr();
		cb = (uint32_t)r;
	}
	*put = cb;
	s->pos += cb;
	return S_OK;
}

/* FILETIME: 100 ns units since 1601-01-01 */
static uint64_t filetime(struct timespec t)
{
	return ((uint64_t)t.tv_sec + 11644473600ull) * 10000000ull + (uint64_t)t.tv_nsec / 100;
}

static HRESULT do_stat(Stream *s, uint8_t *b, uint32_t flag)
{
	if(!b) return STG_E_INVALIDPOINTER;
	memset(b, 0, 80);
	Store *st = s->st;
	if(st->name && !(flag & 1))	/* STATFLAG_NONAME */
	{
		OLECHAR *w = w_from_utf8(st->name);
		*(OLECHAR **)b = w;
	}
	*(uint32_t *)(b + 8) = 2;		/* STGTY_STREAM */
	*(uint64_t *)(b + 16) = store_size(st);
	struct stat sb;
	if(!st->hglobal && fstat(st->fd, &sb) == 0)
	{
		*(uint64_t *)(b + 24) = filetime(sb.st_mtim);
		*(uint64_t *)(b + 32) = filetime(sb.st_ctim);
		*(uint64_t *)(b + 40) = filetime(sb.st_atim);
	}
	*(uint32_t *)(b + 48) = st->mode;
	*(uint32_t *)(b + 52) = STG_LOCK_WRITE | STG_LOCK_EXCLUSIVE;
	return S_OK;
}

static HRESULT do_lock(Store *st, uint64_t off, uint64_t cb, uint32_t type, int lock)
{
	for(int i = 0; i < st->nlocks; i++)
	{
		Lock *l = &st->locks[i];
		if(!lock && l->off == off && l->cb == cb && l->type == type)
		{
			*l = st->locks[--st->nlocks];
			return S_OK;
		}
		if(lock && off < l->off + l->cb && l->off < off + cb) return STG_E_LOCKVIOLATION;
	}
	if(!lock) return STG_E_LOCKVIOLATION;
	if(type != STG_LOCK_WRITE && type != STG_LOCK_EXCLUSIVE) return STG_E_INVALIDFUNCTION;
	st->locks = realloc(st->locks, (st->nlocks + 1) * sizeof(Lock));
	st->locks[st->nlocks++] = (Lock){ off, cb, type };
	return S_OK;
}

static HRESULT stream_call(Obj *o, const GUID *iid, int slot, VARIANT **a, int n)
{
	Stream *s = (Stream *)o;
	HRESULT hr;
	uint32_t cnt;
	switch(slot)
	{
	case 3:		/* Read(pv, cb, pcbRead) */
	case 4:		/* Write(pv, cb, pcbWritten) */
		if(n < 3) return E_INVALIDARG;
		hr = slot == 3 ? do_read(s, arg_ptr(a[0]), (uint32_t)arg_int(a[1]), &cnt)
			: do_write(s, arg_ptr(a[0]), (uint32_t)arg_int(a[1]), &cnt);
		if(arg_ptr(a[2])) out_int(a[2], cnt);
		return FAILED(hr) ? obj_fail(o, &IID_ISequentialStream, hr, NULL) : hr;
	case 5:		/* Seek(dlibMove, dwOrigin, plibNewPosition) */
	{
		if(n < 3) return E_INVALIDARG;
		int64_t move = arg_int(a[0]), base;
		switch(arg_int(a[1]))
		{
		case 0: base = 0; break;
		case 1: base = (int64_t)s->pos; break;
		case 2: base = (int64_t)store_size(s->st); break;
		default: return obj_fail(o, &IID_IStream, STG_E_INVALIDFUNCTION, "Invalid seek origin");
		}
		if(base + move < 0) return obj_fail(o, &IID_IStream, STG_E_INVALIDFUNCTION, "Seek before the start of the stream");
		s->pos = (uint64_t)(base + move);
		if(arg_ptr(a[2])) out_int(a[2], (int64_t)s->pos);
		return S_OK;
	}
	case 6:		/* SetSize(libNewSize) */
		if(n < 1) return E_INVALIDARG;
		hr = store_resize(s->st, (uint64_t)arg_int(a[0]));
		return FAILED(hr) ? obj_fail(o, &IID_IStream, hr, NULL) : hr;
	case 7:		/* CopyTo(pstm, cb, pcbRead, pcbWritten) */
	{
		if(n < 4) return E_INVALIDARG;
		Obj *dst = arg_ptr(a[0]);
		if(!dst) return obj_fail(o, &IID_IStream, STG_E_INVALIDPOINTER, NULL);
		uint64_t left = (uint64_t)arg_int(a[1]), rd = 0, wr = 0;
		uint8_t buf[4096];
		hr = S_OK;
		while(left && SUCCEEDED(hr))
		{
			uint32_t got, put;
			hr = do_read(s, buf, left < sizeof buf ? (uint32_t)left : (uint32_t)sizeof buf, &got);
			if(FAILED(hr) || !got) break;
			rd += got;
			left -= got;
			hr = stream_write(dst, buf, got);
			put = SUCCEEDED(hr) ? got : 0;
			wr += put;
		}
		if(arg_ptr(a[2])) out_int(a[2], (int64_t)rd);
		if(arg_ptr(a[3])) out_int(a[3], (int64_t)wr);
		return FAILED(hr) ? obj_fail(o, &IID_IStream, hr, NULL) : S_OK;
	}
	case 8:		/* Commit(grfCommitFlags): the file's data reach the disk */
		if(!s->st->hglobal && fsync(s->st->fd) != 0 && errno != EINVAL) return obj_fail(o, &IID_IStream, errno_hr(), NULL);
		return S_OK;
	case 9:		/* Revert(): direct mode, nothing is held back to drop */
		return S_OK;
	case 10:	/* LockRegion(libOffset, cb, dwLockType) */
	case 11:	/* UnlockRegion(libOffset, cb, dwLockType) */
		if(n < 3) return E_INVALIDARG;
		hr = do_lock(s->st, (uint64_t)arg_int(a[0]), (uint64_t)arg_int(a[1]), (uint32_t)arg_int(a[2]), slot == 10);
		return FAILED(hr) ? obj_fail(o, &IID_IStream, hr, NULL) : hr;
	case 12:	/* Stat(pstatstg, grfStatFlag) */
		if(n < 2) return E_INVALIDARG;
		hr = do_stat(s, arg_ptr(a[0]), (uint32_t)arg_int(a[1]));
		return FAILED(hr) ? obj_fail(o, &IID_IStream, hr, NULL) : hr;
	case 13:	/* Clone(ppstm) */
		if(n < 1) return E_INVALIDARG;
		return out_obj(a[0], stream_on(s->st, s->pos));
	}
	return E_NOTIMPL;
}

/* ---- for other areas: a stream's bytes through its ISequentialStream slots ---- */

HRESULT stream_read(Obj *stm, void *buf, uint32_t cb, uint32_t *got)
{
	uint32_t g = 0;
	VARIANT pv = { .vt = VT_BYREF | VT_UI1 }, c = { .vt = VT_UI4 }, pg = { .vt = VT_BYREF | VT_UI4 };
	pv.byref = buf;
	c.ulVal = cb;
	pg.byref = &g;
	VARIANT *a[3] = { &pv, &c, &pg };
	HRESULT hr = obj_call(stm, &IID_ISequentialStream, 3, a, 3);
	if(got) *got = g;
	return hr;
}

HRESULT stream_write(Obj *stm, const void *buf, uint32_t cb)
{
	uint32_t g = 0;
	VARIANT pv = { .vt = VT_BYREF | VT_UI1 }, c = { .vt = VT_UI4 }, pg = { .vt = VT_BYREF | VT_UI4 };
	pv.byref = (void *)buf;
	c.ulVal = cb;
	pg.byref = &g;
	VARIANT *a[3] = { &pv, &c, &pg };
	HRESULT hr = obj_call(stm, &IID_ISequentialStream, 4, a, 3);
	return SUCCEEDED(hr) && g < cb ? (HRESULT)0x80030070 /* STG_E_MEDIUMFULL */ : hr;
}

Obj *stream_new_hglobal(void)
{
	Store *st = calloc(1, sizeof(Store));
	st->hglobal = handle_new(malloc(1), 0, H_GLOBAL);
	st->fd = -1;
	st->mode = STGM_READWRITE;
	Obj *o = stream_on(st, 0);
	return o;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_comjni_ComLib_jniCreateStreamOnHGlobal(JNIEnv *env, jclass c)
{
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)stream_new_hglobal();
}

JNIEXPORT jlong JNICALL Java_com_obtenex_winsh_Shell_jniCreateStreamOnFile(JNIEnv *env, jclass c, jstring path, jint stgm)
{
	if(!path) { CJE_NULL(env, "Shell.createStreamOnFile"); return 0; }
	char *p = utf8_from_jstr(env, path);
	int acc = (stgm & 3) == STGM_WRITE ? O_WRONLY : (stgm & 3) == STGM_READWRITE ? O_RDWR : O_RDONLY;
	int fd = open(p, acc | (stgm & STGM_CREATE ? O_CREAT | O_TRUNC : 0), 0666);
	if(fd < 0)
	{
		HRESULT hr = errno_hr();
		char msg[600];
		snprintf(msg, sizeof msg, "%s: %s", hr == STG_E_FILENOTFOUND ? "File not found" : "Access denied", p);
		free(p);
		set_error_info(&IID_IStream, "Shell.createStreamOnFile", msg);
		check_hr(env, hr, "Shell.createStreamOnFile");
		return 0;
	}
	Store *st = calloc(1, sizeof(Store));
	st->fd = fd;
	const char *slash = strrchr(p, '/');
	st->name = strdup(slash ? slash + 1 : p);
	st->mode = (uint32_t)stgm;
	free(p);
	set_last_hr(S_OK);
	return (jlong)(uintptr_t)stream_on(st, 0);
}

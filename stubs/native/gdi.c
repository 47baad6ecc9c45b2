/*
 * STAND-IN: GDI metafile calls (WinGdi) for the stand-in of the bridge's native half
 * (libizmjnicom64) on Linux: a metafile handle is a handle-table entry holding the metafile's bytes
 * (as pictures loaded from WMF and EMF files hand them out). Not Windows' GDI; see README.md.
 */
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>

/* Writes the bytes of handle h (of kind) to path when it is not null; returns a new handle on a copy of them, 0 on failure. */
static jlong metafile_copy(JNIEnv *env, jlong h, jstring path, int kind)
{
	HandleEntry *e = h > 0 && h <= INT32_MAX ? handle_get((int)h, kind) : NULL;
	if(!e) return 0;
	size_t n = e->size;
	uint8_t *copy = malloc(n ? n : 1);
	memcpy(copy, e->data, n);
	if(path)
	{
		char *p = utf8_from_jstr(env, path);
		FILE *f = fopen(p, "wb");
		free(p);
		int ok = f && fwrite(copy, 1, n, f) == n;
		if(f && fclose(f) != 0) ok = 0;
		if(!ok) { free(copy); return 0; }
	}
	return handle_new(copy, n, kind);
}

static jboolean metafile_delete(jlong h, int kind)
{
	HandleEntry *e = h > 0 && h <= INT32_MAX ? handle_get((int)h, kind) : NULL;
	if(!e) return JNI_FALSE;
	free(e->data);
	handle_free((int)h);
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_obtenex_wingdi_WinGdi_copyEnhMetaFile(JNIEnv *env, jclass c, jlong h, jstring path)
{
	return metafile_copy(env, h, path, H_ENHMETAFILE);
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_wingdi_WinGdi_deleteEnhMetaFile(JNIEnv *env, jclass c, jlong h)
{
	return metafile_delete(h, H_ENHMETAFILE);
}

JNIEXPORT jlong JNICALL Java_com_obtenex_wingdi_WinGdi_copyMetaFile(JNIEnv *env, jclass c, jlong h, jstring path)
{
	return metafile_copy(env, h, path, H_METAFILE);
}

JNIEXPORT jboolean JNICALL Java_com_obtenex_wingdi_WinGdi_deleteMetaFile(JNIEnv *env, jclass c, jlong h)
{
	return metafile_delete(h, H_METAFILE);
}

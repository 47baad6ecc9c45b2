/*
 * STAND-IN: COM class registration for the bridge's stand-in (libizmjnicom64) on Linux: the table of
 * creatable stand-in classes, their HKEY_CLASSES_ROOT entries in the stand-in registry, creation
 * through that registry, the running object table, ProgID <-> CLSID lookups, and the library's
 * self-registration (DllRegisterServer, Dll.RegisterActiveXDll). Not the product's native library.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <dlfcn.h>

static const CoClass **classes;
static int nclasses;

void coclass_register(const CoClass *c)
{
	classes = realloc(classes, (nclasses + 1) * sizeof(CoClass *));
	classes[nclasses++] = c;
}

const CoClass *coclass_find(const GUID *clsid)
{
	for(int i = 0; i < nclasses; i++)
		if(guid_eq(&classes[i]->clsid, clsid)) return classes[i];
	return NULL;
}

const CoClass *coclass_at(int i)
{
	return i >= 0 && i < nclasses ? classes[i] : NULL;
}

/* The bridge's own ActiveX host: creatable (DllGetClassObject) at once, in the registry only after
 * DllRegisterServer. Its objects come from the ax area; weak, so the library also loads without it. */
#pragma weak ax_create_creator
#pragma weak ax_create_site
#pragma weak ax_create_doc
static const CoClass host_classes[] = {
	{ "IzmJniComAx.AxCreator", GUID_J(0x49F2D8AA, 0x32B9, 0x40E8), "IzmJniComAx AxCreator", ax_create_creator, 0, 0 },
	{ "IzmJniComAx.CAxCtlServer", GUID_J(0x2A675FEB, 0x69E4, 0x4603), "IzmJniComAx CAxCtlServer", ax_create_site, 0, 0 },
	{ "IzmJniComAx.OleDoc", GUID_J(0xA60E6074, 0xC01D, 0x3CA8), "IzmJniComAx OleDoc", ax_create_doc, 0, 0 },
};
#define NHOST ((int)(sizeof host_classes / sizeof host_classes[0]))

__attribute__((constructor)) static void host_register(void)
{
	for(int j = 0; j < NHOST; j++) coclass_register(&host_classes[j]);
}

static const char *self_path(void)
{
	Dl_info i;
	return dladdr((void *)coclass_register, &i) && i.dli_fname ? i.dli_fname : "libizmjnicom64.so";
}

static void write_class(const GUID *clsid, const char *progid, const char *description, int local_server)
{
	char g[39], key[128];
	guid_to_str(clsid, g);
	snprintf(key, sizeof key, "CLSID\\%s", g);
	reg_set_str(HKEY_CLASSES_ROOT, key, NULL, description ? description : progid);
	snprintf(key, sizeof key, "CLSID\\%s\\%s", g, local_server ? "LocalServer32" : "InprocServer32");
	reg_set_str(HKEY_CLASSES_ROOT, key, NULL, self_path());
	if(!local_server) reg_set_str(HKEY_CLASSES_ROOT, key, "ThreadingModel", "Both");
	if(!progid) return;
	snprintf(key, sizeof key, "CLSID\\%s\\ProgID", g);
	reg_set_str(HKEY_CLASSES_ROOT, key, NULL, progid);
	reg_set_str(HKEY_CLASSES_ROOT, progid, NULL, description ? description : progid);
	snprintf(key, sizeof key, "%s\\CLSID", progid);
	reg_set_str(HKEY_CLASSES_ROOT, key, NULL, g);
}

void coclass_write_registry(void)
{
	for(int i = 0; i < nclasses; i++)
		if(classes[i] < host_classes || classes[i] >= host_classes + NHOST)
			write_class(&classes[i]->clsid, classes[i]->progid, classes[i]->description, classes[i]->local_server);
}

__attribute__((visibility("default"))) HRESULT DllRegisterServer(void)
{
	for(int j = 0; j < NHOST; j++)
		write_class(&host_classes[j].clsid, host_classes[j].progid, host_classes[j].description, 0);
	return S_OK;
}

int class_registered(const GUID *clsid)
{
	char g[39], key[128];
	guid_to_str(clsid, g);
	snprintf(key, sizeof key, "CLSID\\%s\\InprocServer32", g);
	if(reg_key_exists(HKEY_CLASSES_ROOT, key)) return 1;
	snprintf(key, sizeof key, "CLSID\\%s\\LocalServer32", g);
	return reg_key_exists(HKEY_CLASSES_ROOT, key);
}

HRESULT co_create(const GUID *clsid, const GUID *iid, Obj **out)
{
	*out = NULL;
	const CoClass *c = coclass_find(clsid);
	if(!c || !c->create || !class_registered(clsid)) return REGDB_E_CLASSNOTREG;
	return c->create(iid, out);
}

/* ---- running object table ---- */

static pthread_mutex_t rot_mx = PTHREAD_MUTEX_INITIALIZER;
static struct { GUID clsid; Obj *o; } *rot;
static int nrot;

/* Holds no reference: an instance stands in the table while it lives (its destroy revokes it). */
void rot_register(const GUID *clsid, Obj *o)
{
	pthread_mutex_lock(&rot_mx);
	rot = realloc(rot, (nrot + 1) * sizeof *rot);
	rot[nrot].clsid = *clsid;
	rot[nrot++].o = o;
	pthread_mutex_unlock(&rot_mx);
}

void rot_revoke(Obj *o)
{
	pthread_mutex_lock(&rot_mx);
	for(int i = 0; i < nrot; i++)
		if(rot[i].o == o)
		{
			memmove(rot + i, rot + i + 1, (nrot - i - 1) * sizeof *rot);
			nrot--;
			break;
		}
	pthread_mutex_unlock(&rot_mx);
}

Obj *rot_get(const GUID *clsid)
{
	Obj *o = NULL;
	pthread_mutex_lock(&rot_mx);
	for(int i = 0; i < nrot && !o; i++)
		if(guid_eq(&rot[i].clsid, clsid) && obj_tryaddref(rot[i].o)) o = rot[i].o;
	pthread_mutex_unlock(&rot_mx);
	return o;
}

/* ---- ComLib ---- */

static void fail(JNIEnv *env, HRESULT hr, const char *msg, const char *source)
{
	set_last_hr(hr);
	throw_cje(env, msg, source, hr, 1);
}

JNIEXPORT jstring JNICALL Java_com_obtenex_comjni_ComLib_progIdFromClsId(JNIEnv *env, jclass c, jobject classId)
{
	GUID clsid;
	char g[39], key[128], buf[256];
	if(!guid_from_j(env, classId, &clsid)) return NULL;
	guid_to_str(&clsid, g);
	snprintf(key, sizeof key, "CLSID\\%s\\ProgID", g);
	if(reg_get_str(HKEY_CLASSES_ROOT, key, NULL, buf, sizeof buf)) { fail(env, REGDB_E_CLASSNOTREG, "Class not registered", "ComLib.progIdFromClsId"); return NULL; }
	set_last_hr(S_OK);
	return jstr_from_utf8(env, buf);
}

JNIEXPORT jobject JNICALL Java_com_obtenex_comjni_ComLib_classIdFromProgId(JNIEnv *env, jclass c, jstring progId)
{
	GUID clsid;
	char buf[64];
	if(!progId) { CJE_NULL(env, "ComLib.classIdFromProgId"); return NULL; }
	char *p = utf8_from_jstr(env, progId);
	char *key = malloc(strlen(p) + 8);
	sprintf(key, "%s\\CLSID", p);
	int err = *p ? reg_get_str(HKEY_CLASSES_ROOT, key, NULL, buf, sizeof buf) : 2;
	free(key);
	free(p);
	if(err || !guid_from_str(buf, &clsid)) { fail(env, CO_E_CLASSSTRING, "Invalid class string", "ComLib.classIdFromProgId"); return NULL; }
	set_last_hr(S_OK);
	return guid_to_j(env, &clsid);
}

/* ---- Dll ---- */

/* The registry is per process, so shellExecute (an elevated helper process) registers in this one too. */
JNIEXPORT void JNICALL Java_com_obtenex_comjni_Dll_jniRegisterActiveXDll(JNIEnv *env, jclass c, jstring dllPath, jboolean shellExecute)
{
	char *p = dllPath ? utf8_from_jstr(env, dllPath) : strdup(self_path());
	void *h = dlopen(p, RTLD_NOW);
	free(p);
	if(!h) { fail(env, HRESULT_FROM_WIN32(126), dlerror(), "Dll.RegisterActiveXDll"); return; }
	HRESULT (*reg)(void) = (HRESULT (*)(void))dlsym(h, "DllRegisterServer");
	HRESULT hr = reg ? reg() : HRESULT_FROM_WIN32(127);
	dlclose(h);
	if(FAILED(hr)) fail(env, hr, reg ? "DllRegisterServer failed" : "The library has no DllRegisterServer", "Dll.RegisterActiveXDll");
	else set_last_hr(hr);
}

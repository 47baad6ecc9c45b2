/*
 * STAND-IN: the host dialogs for the bridge's stand-in (libizmjnicom64) on Linux: the shell's folder
 * picker (Shell.BrowseForFolder) and the common "open file" dialog (ComDlg.getOpenFileName) ask on the
 * console: the title (and root or filter) go to standard output, one line is read from standard input;
 * an empty line or end of input is cancel. Not the product's native library and not Windows.
 */
#define _GNU_SOURCE
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <fnmatch.h>
#include <limits.h>
#include <sys/stat.h>

/* Prints the prompt and reads one line from fd 0, byte by byte so later lines stay for later dialogs.
 * NULL for an empty line or end of input. */
static char *ask(const char *prompt)
{
	fputs(prompt, stdout);
	fflush(stdout);
	size_t n = 0, cap = 256;
	char *s = malloc(cap), ch;
	ssize_t r;
	while((r = read(0, &ch, 1)) == 1 && ch != '\n')
	{
		if(n + 1 >= cap) s = realloc(s, cap *= 2);
		s[n++] = ch;
	}
	if(n && s[n - 1] == '\r') n--;
	s[n] = 0;
	if(!n) { free(s); return NULL; }
	return s;
}

static int is_under(const char *path, const char *root)
{
	char p[PATH_MAX], r[PATH_MAX];
	if(!realpath(path, p) || !realpath(root, r)) return 0;
	size_t n = strlen(r);
	return !strncmp(p, r, n) && (p[n] == 0 || p[n] == '/' || (n == 1 && r[0] == '/'));
}

JNIEXPORT jstring JNICALL Java_com_obtenex_winsh_Shell_jniBrowseForFolder(JNIEnv *env, jclass c, jlong hWnd, jstring title, jstring root)
{
	char *t = utf8_from_jstr(env, title), *r = utf8_from_jstr(env, root), *prompt;
	if(asprintf(&prompt, "%s\n%s%s%sFolder: ", t ? t : "", r ? "Root: " : "", r ? r : "", r ? "\n" : "") < 0) prompt = NULL;
	char *ans;
	struct stat sb;
	while((ans = ask(prompt ? prompt : "Folder: ")))
	{
		if(stat(ans, &sb) == 0 && S_ISDIR(sb.st_mode) && (!r || is_under(ans, r))) break;
		printf("%s: no such folder%s\n", ans, r ? " under the root" : "");
		free(ans);
	}
	jstring res = jstr_from_utf8(env, ans);
	free(ans);
	free(prompt);
	free(t);
	free(r);
	return res;
}

/* extension: one or more patterns separated by ';' (e.g. "*.txt;*.log"), matched without case. */
static int matches(const char *path, const char *extension)
{
	if(!extension || !*extension) return 1;
	const char *base = strrchr(path, '/');
	base = base ? base + 1 : path;
	char *pats = strdup(extension), *save = NULL;
	int ok = 0;
	for(char *p = strtok_r(pats, ";", &save); p && !ok; p = strtok_r(NULL, ";", &save))
		ok = fnmatch(p, base, FNM_CASEFOLD) == 0;
	free(pats);
	return ok;
}

JNIEXPORT jstring JNICALL Java_com_obtenex_windlg_ComDlg_jniGetOpenFileName1(JNIEnv *env, jclass c, jlong hwnd, jstring title,
	jstring initialDir, jstring extensionName, jstring extension)
{
	char *t = utf8_from_jstr(env, title), *dir = utf8_from_jstr(env, initialDir);
	char *fn = utf8_from_jstr(env, extensionName), *ext = utf8_from_jstr(env, extension), *prompt;
	if(asprintf(&prompt, "%s\nFilter: %s\n%s%s%sFile: ", t ? t : "", fn ? fn : "", dir ? "Folder: " : "", dir ? dir : "",
		dir ? "\n" : "") < 0) prompt = NULL;
	char *ans, *path = NULL;
	struct stat sb;
	while((ans = ask(prompt ? prompt : "File: ")))
	{
		/* a relative answer names a file in the initial folder */
		if(ans[0] != '/' && dir && *dir) { if(asprintf(&path, "%s/%s", dir, ans) < 0) path = NULL; }
		else path = strdup(ans);
		free(ans);
		if(path && stat(path, &sb) == 0 && S_ISREG(sb.st_mode) && matches(path, ext)) break;
		printf("%s: %s\n", path ? path : "", path && stat(path, &sb) == 0 ? "does not match the filter" : "no such file");
		free(path);
		path = NULL;
	}
	jstring res = jstr_from_utf8(env, path);
	free(path);
	free(prompt);
	free(t);
	free(dir);
	free(fn);
	free(ext);
	return res;
}

/*
 * STAND-IN: VariantChangeType for the stand-in of the bridge's native half (libizmjnicom64):
 * conversions between strings, integers of every width, R4/R8, BOOL, DATE, CY and DECIMAL, as the
 * Variant natives (to..., changeType) and IDispatch argument handling use them. Not the product's
 * native library and not the system's conversion code; see README.md.
 *
 * Strings use one plain, locale-free form: numbers as C prints them ('.' decimal point, 15
 * significant digits for R8, 7 for R4, exponent as "1E+20"), booleans "True"/"False", dates
 * "M/D/YYYY", "M/D/YYYY h:mm:ss AM" or, for day 0, "h:mm:ss AM". Parsing accepts the same forms.
 */
#include "izm.h"
#include <stdio.h>
#include <stdlib.h>
#include <math.h>
#include <ctype.h>
#include <float.h>
#include <strings.h>

typedef __int128 i128;

/* A number on its way between types: exact (m / 10^scale) or floating (d). */
typedef struct { int isf; double d; i128 m; int scale; } Num;

static const i128 P10_18 = (i128)1000000000000000000LL;

static i128 p10(int n)
{
	i128 r = 1;
	while(n-- > 0) r *= 10;
	return r;
}

static double num_dbl(const Num *n)
{
	if(n->isf) return n->d;
	return (double)n->m / pow(10, n->scale);
}

/* Rounds m / 10^by half to even. */
static i128 round_div(i128 m, int by)
{
	if(by <= 0) return m;
	i128 p = p10(by), q = m / p, r = m % p;
	if(r < 0) r = -r;
	if(r * 2 > p || (r * 2 == p && (q & 1))) q += m < 0 ? -1 : 1;
	return q;
}

/* The number as an integer, rounded half to even; 0 when out of every 64-bit range. */
static int num_int(const Num *n, i128 *out)
{
	if(n->isf)
	{
		double r = rint(n->d);
		if(!(r >= -9223372036854775808.0 && r < 18446744073709551616.0)) return 0;
		*out = r < 0 ? (i128)(int64_t)r : (i128)(uint64_t)r;
		return 1;
	}
	if(n->scale > 36) { *out = 0; return 1; }
	*out = round_div(n->m, n->scale);
	return 1;
}

/* "[ws][+-]digits[.digits][(e|E)[+-]digits][ws]" */
static int parse_num(const char *s, Num *n)
{
	const char *p = s;
	int neg = 0, digits = 0, scale = 0, inexact = 0;
	i128 m = 0;
	while(isspace((unsigned char)*p)) p++;
	if(*p == '+' || *p == '-') neg = *p++ == '-';
	for(int frac = 0;; p++)
	{
		if(*p == '.' && !frac) { frac = 1; continue; }
		if(!isdigit((unsigned char)*p)) break;
		digits++;
		if(m < P10_18 * P10_18) { m = m * 10 + (*p - '0'); if(frac) scale++; }
		else { if(!frac) scale--; inexact |= *p != '0'; }
	}
	if(!digits) return 0;
	if(*p == 'e' || *p == 'E')
	{
		p++;
		int eneg = 0, e = 0, ed = 0;
		if(*p == '+' || *p == '-') eneg = *p++ == '-';
		while(isdigit((unsigned char)*p)) { if(e < 10000) e = e * 10 + (*p - '0'); p++; ed++; }
		if(!ed) return 0;
		scale += eneg ? e : -e;
	}
	while(isspace((unsigned char)*p)) p++;
	if(*p) return 0;
	if(neg) m = -m;
	if(scale < 0 && scale >= -36 && (m < 0 ? -m : m) < p10(36 + scale)) { m *= p10(-scale); scale = 0; }
	n->m = m;
	n->scale = scale;
	n->isf = 0;
	if(inexact || scale < 0 || scale > 36)
	{
		n->isf = 1;
		n->d = (double)m * pow(10, -scale);
	}
	return 1;
}

static void fmt_exact(i128 m, int scale, char *buf)
{
	char tmp[64];
	int k = 0, neg = m < 0;
	if(neg) m = -m;
	do { tmp[k++] = (char)('0' + (int)(m % 10)); m /= 10; } while(m || k <= scale);
	char *o = buf;
	if(neg) *o++ = '-';
	for(int i = k - 1; i >= 0; i--)
	{
		*o++ = tmp[i];
		if(i == scale && i) *o++ = '.';
	}
	*o = 0;
	if(scale)
	{
		while(o[-1] == '0') *--o = 0;
		if(o[-1] == '.') *--o = 0;
	}
}

/* ---- dates: days since 1899-12-30, the fraction is the time of day ---- */

static int64_t days_from_civil(int64_t y, int m, int d)
{
	y -= m <= 2;
	int64_t era = (y >= 0 ? y : y - 399) / 400;
	int64_t yoe = y - era * 400;
	int64_t doy = (153 * (m > 2 ? m - 3 : m + 9) + 2) / 5 + d - 1;
	int64_t doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
	return era * 146097 + doe - 719468 + 25569;
}

static void civil_from_days(int64_t z, int *y, int *m, int *d)
{
	z += 719468 - 25569;
	int64_t era = (z >= 0 ? z : z - 146096) / 146097;
	int64_t doe = z - era * 146097;
	int64_t yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
	int64_t doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
	int64_t mp = (5 * doy + 2) / 153;
	*d = (int)(doy - (153 * mp + 2) / 5 + 1);
	*m = (int)(mp < 10 ? mp + 3 : mp - 9);
	*y = (int)(yoe + era * 400 + (*m <= 2));
}

#define DATE_MIN (-657434.0)	/* 1/1/100 */
#define DATE_MAX 2958466.0	/* past 12/31/9999 */

static void fmt_date(double v, char *buf)
{
	int64_t day = (int64_t)v;
	int64_t secs = llround(fabs(v - (double)day) * 86400.0);
	if(secs >= 86400) { secs -= 86400; day += v < 0 ? -1 : 1; }
	char *o = buf;
	*o = 0;
	if(day != 0)
	{
		int y, m, d;
		civil_from_days(day, &y, &m, &d);
		o += sprintf(o, "%d/%d/%d", m, d, y);
	}
	if(secs || day == 0)
	{
		int h = (int)(secs / 3600);
		sprintf(o, "%s%d:%02d:%02d %s", day ? " " : "", h % 12 ? h % 12 : 12, (int)(secs / 60 % 60), (int)(secs % 60), h < 12 ? "AM" : "PM");
	}
}

static int parse_time(const char *p, int64_t *secs)
{
	int h, mi, s = 0, k = 0;
	if(sscanf(p, "%d:%d%n", &h, &mi, &k) < 2) return 0;
	p += k;
	if(*p == ':') { if(sscanf(p, ":%d%n", &s, &k) < 1) return 0; p += k; }
	while(isspace((unsigned char)*p)) p++;
	if((p[0] == 'A' || p[0] == 'a' || p[0] == 'P' || p[0] == 'p') && (p[1] == 'M' || p[1] == 'm'))
	{
		if(h < 1 || h > 12) return 0;
		h = h % 12 + ((p[0] == 'P' || p[0] == 'p') ? 12 : 0);
		p += 2;
	}
	while(isspace((unsigned char)*p)) p++;
	if(*p || h < 0 || h > 23 || mi < 0 || mi > 59 || s < 0 || s > 59) return 0;
	*secs = h * 3600 + mi * 60 + s;
	return 1;
}

static int parse_date(const char *s, double *out)
{
	static const int mdays[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	int y, m, d, k = 0;
	int64_t day = 0, secs = 0;
	while(isspace((unsigned char)*s)) s++;
	if(sscanf(s, "%d/%d/%d%n", &m, &d, &y, &k) == 3)
	{
		if(m < 1 || m > 12 || d < 1 || d > mdays[m - 1] || y < 100 || y > 9999) return 0;
		if(m == 2 && d == 29 && !(y % 4 == 0 && (y % 100 != 0 || y % 400 == 0))) return 0;
		day = days_from_civil(y, m, d);
		s += k;
		while(isspace((unsigned char)*s)) s++;
		if(*s && !parse_time(s, &secs)) return 0;
	}
	else if(!parse_time(s, &secs)) return 0;
	*out = day < 0 ? (double)day - secs / 86400.0 : (double)day + secs / 86400.0;
	return 1;
}

/* ---- sources ---- */

static char *str_of(const VARIANT *s)
{
	if(!s->bstrVal) return strdup("");
	if(s->vt != VT_LPSTR) return utf8_from_w(s->bstrVal);
	OLECHAR *w = w_from_ansi(s->byref);
	char *r = utf8_from_w(w);
	free(w);
	return r;
}

static int is_str(VARTYPE t) { return t == VT_BSTR || t == VT_LPWSTR || t == VT_LPSTR; }

static HRESULT num_of(const VARIANT *s, Num *n)
{
	memset(n, 0, sizeof *n);
	switch(s->vt)
	{
	case VT_EMPTY: return S_OK;
	case VT_I1: n->m = s->cVal; return S_OK;
	case VT_UI1: n->m = s->bVal; return S_OK;
	case VT_I2: case VT_BOOL: n->m = s->iVal; return S_OK;
	case VT_UI2: n->m = s->uiVal; return S_OK;
	case VT_I4: case VT_INT: case VT_HRESULT: n->m = s->lVal; return S_OK;
	case VT_UI4: case VT_UINT: n->m = s->ulVal; return S_OK;
	case VT_I8: n->m = s->llVal; return S_OK;
	case VT_UI8: n->m = s->ullVal; return S_OK;
	case VT_CY: n->m = s->cyVal; n->scale = 4; return S_OK;
	case VT_R4: n->isf = 1; n->d = s->fltVal; return S_OK;
	case VT_R8: case VT_DATE: n->isf = 1; n->d = s->dblVal; return S_OK;
	case VT_DECIMAL:
	{
		const uint8_t *b = (const uint8_t *)s;
		uint32_t hi;
		uint64_t lo;
		memcpy(&hi, b + 4, 4);
		memcpy(&lo, b + 8, 8);
		n->m = ((i128)hi << 64) | lo;
		if(b[3] & 0x80) n->m = -n->m;
		n->scale = b[2];
		return S_OK;
	}
	case VT_BSTR: case VT_LPWSTR: case VT_LPSTR:
	{
		char *u = str_of(s);
		int ok = parse_num(u, n);
		free(u);
		if(ok && n->isf && !isfinite(n->d)) return DISP_E_OVERFLOW;
		return ok ? S_OK : DISP_E_TYPEMISMATCH;
	}
	}
	return DISP_E_TYPEMISMATCH;
}

/* ---- targets ---- */

static HRESULT to_string(const VARIANT *s, VARIANT *r)
{
	char buf[128];
	switch(s->vt)
	{
	case VT_BOOL: strcpy(buf, s->boolVal ? "True" : "False"); break;
	case VT_DATE: if(!(s->date >= DATE_MIN && s->date < DATE_MAX)) return DISP_E_OVERFLOW; fmt_date(s->date, buf); break;
	case VT_R4: snprintf(buf, sizeof buf, "%.7G", s->fltVal); break;
	case VT_R8: snprintf(buf, sizeof buf, "%.15G", s->dblVal); break;
	case VT_LPWSTR: r->vt = VT_BSTR; r->bstrVal = bstr_alloc(s->byref, (uint32_t)wlen(s->byref)); return S_OK;
	case VT_LPSTR:
	{
		OLECHAR *w = w_from_ansi(s->byref ? s->byref : "");
		r->vt = VT_BSTR;
		r->bstrVal = bstr_alloc(w, (uint32_t)wlen(w));
		free(w);
		return S_OK;
	}
	default:
	{
		Num n;
		HRESULT hr = num_of(s, &n);
		if(FAILED(hr)) return hr;
		if(s->vt == VT_EMPTY) buf[0] = 0;
		else fmt_exact(n.m, n.scale, buf);
	}
	}
	r->vt = VT_BSTR;
	r->bstrVal = bstr_from_utf8(buf);
	return S_OK;
}

static HRESULT to_int(const Num *n, VARTYPE vt, int wrap, VARIANT *r)
{
	i128 v, lo, hi;
	if(!num_int(n, &v)) return DISP_E_OVERFLOW;
	switch(vt)
	{
	case VT_I1: lo = INT8_MIN; hi = INT8_MAX; break;
	case VT_UI1: lo = 0; hi = UINT8_MAX; break;
	case VT_I2: lo = INT16_MIN; hi = INT16_MAX; break;
	case VT_UI2: lo = 0; hi = UINT16_MAX; break;
	case VT_I4: case VT_INT: lo = INT32_MIN; hi = INT32_MAX; break;
	case VT_UI4: case VT_UINT: lo = 0; hi = UINT32_MAX; break;
	case VT_I8: lo = INT64_MIN; hi = INT64_MAX; break;
	default: lo = 0; hi = UINT64_MAX; break;
	}
	if(!wrap && (v < lo || v > hi)) return DISP_E_OVERFLOW;
	r->vt = vt;
	r->ullVal = 0;
	switch(vt)
	{
	case VT_I1: case VT_UI1: r->bVal = (uint8_t)v; break;
	case VT_I2: case VT_UI2: r->uiVal = (uint16_t)v; break;
	case VT_I4: case VT_INT: case VT_UI4: case VT_UINT: r->ulVal = (uint32_t)v; break;
	default: r->ullVal = (uint64_t)v; break;
	}
	return S_OK;
}

static HRESULT to_decimal(Num n, VARIANT *r)
{
	if(n.isf)
	{
		char buf[64];
		if(!isfinite(n.d)) return DISP_E_OVERFLOW;
		snprintf(buf, sizeof buf, "%.15G", n.d);
		if(!parse_num(buf, &n) || n.isf) return DISP_E_OVERFLOW;
	}
	if(n.scale > 28) { n.m = round_div(n.m, n.scale - 28); n.scale = 28; }
	const i128 max = ((i128)1 << 96) - 1;
	while((n.m > max || n.m < -max) && n.scale > 0) { n.m = round_div(n.m, 1); n.scale--; }
	if(n.m > max || n.m < -max) return DISP_E_OVERFLOW;
	memset(r, 0, sizeof *r);
	uint8_t *b = (uint8_t *)r;
	i128 a = n.m < 0 ? -n.m : n.m;
	uint32_t hi = (uint32_t)(a >> 64);
	uint64_t lo = (uint64_t)a;
	b[2] = (uint8_t)n.scale;
	b[3] = n.m < 0 ? 0x80 : 0;
	memcpy(b + 4, &hi, 4);
	memcpy(b + 8, &lo, 8);
	r->vt = VT_DECIMAL;
	return S_OK;
}

static HRESULT convert(VARIANT *r, const VARIANT *s, VARTYPE vt)
{
	VARTYPE st = s->vt;
	Num n;
	HRESULT hr;
	if(st == vt) return var_copy(r, s);
	if(st == VT_NULL) return DISP_E_TYPEMISMATCH;
	if((vt & ~VT_TYPEMASK) || (st & ~VT_TYPEMASK)) return DISP_E_TYPEMISMATCH;
	switch(vt)
	{
	case VT_EMPTY: return S_OK;
	case VT_NULL: if(st != VT_EMPTY) return DISP_E_TYPEMISMATCH; r->vt = VT_NULL; return S_OK;
	case VT_UNKNOWN:
		if(st != VT_DISPATCH) return DISP_E_TYPEMISMATCH;
		if(s->punkVal) obj_addref(s->punkVal);
		r->vt = VT_UNKNOWN;
		r->punkVal = s->punkVal;
		return S_OK;
	case VT_DISPATCH:
		if(st != VT_UNKNOWN) return DISP_E_TYPEMISMATCH;
		r->punkVal = NULL;
		if(s->punkVal && FAILED(hr = obj_qi(s->punkVal, &IID_IDispatch, &r->punkVal))) return hr;
		r->vt = VT_DISPATCH;
		return S_OK;
	case VT_BSTR:
		return to_string(s, r);
	case VT_BOOL:
		if(is_str(st))
		{
			char *u = str_of(s), *p = u;
			while(isspace((unsigned char)*p)) p++;
			size_t k = strlen(p);
			while(k && isspace((unsigned char)p[k - 1])) p[--k] = 0;
			int t = strcasecmp(p, "true") == 0, f = strcasecmp(p, "false") == 0;
			free(u);
			if(t || f) { r->vt = VT_BOOL; r->boolVal = t ? VARIANT_TRUE : VARIANT_FALSE; return S_OK; }
		}
		if(FAILED(hr = num_of(s, &n))) return hr;
		r->vt = VT_BOOL;
		r->boolVal = (n.isf ? n.d != 0 : n.m != 0) ? VARIANT_TRUE : VARIANT_FALSE;
		return S_OK;
	case VT_DATE:
	{
		double d;
		if(is_str(st))
		{
			char *u = str_of(s);
			int ok = parse_date(u, &d);
			free(u);
			if(!ok) return DISP_E_TYPEMISMATCH;
		}
		else
		{
			if(FAILED(hr = num_of(s, &n))) return hr;
			d = num_dbl(&n);
		}
		if(!(d >= DATE_MIN && d < DATE_MAX)) return DISP_E_OVERFLOW;
		r->vt = VT_DATE;
		r->date = d;
		return S_OK;
	}
	case VT_R4: case VT_R8:
	{
		if(FAILED(hr = num_of(s, &n))) return hr;
		double d = num_dbl(&n);
		if(vt == VT_R4 && isfinite(d) && fabs(d) > FLT_MAX) return DISP_E_OVERFLOW;
		r->vt = vt;
		if(vt == VT_R4) r->fltVal = (float)d;
		else r->dblVal = d;
		return S_OK;
	}
	case VT_CY:
	{
		if(FAILED(hr = num_of(s, &n))) return hr;
		i128 c;
		if(n.isf)
		{
			double d = rint(n.d * 10000.0);
			if(!(d >= -9223372036854775808.0 && d < 9223372036854775808.0)) return DISP_E_OVERFLOW;
			c = (i128)d;
		}
		else if(n.scale > 4) c = round_div(n.m, n.scale - 4);
		else if(n.m > P10_18 * p10(12) || n.m < -P10_18 * p10(12)) return DISP_E_OVERFLOW;
		else c = n.m * p10(4 - n.scale);
		if(c < INT64_MIN || c > INT64_MAX) return DISP_E_OVERFLOW;
		r->vt = VT_CY;
		r->cyVal = (int64_t)c;
		return S_OK;
	}
	case VT_DECIMAL:
		if(FAILED(hr = num_of(s, &n))) return hr;
		return to_decimal(n, r);
	case VT_I1: case VT_UI1: case VT_I2: case VT_UI2: case VT_I4: case VT_UI4:
	case VT_INT: case VT_UINT: case VT_I8: case VT_UI8:
		if(FAILED(hr = num_of(s, &n))) return hr;
		/* VARIANT_TRUE becomes all bits set in an unsigned target */
		return to_int(&n, vt, st == VT_BOOL, r);
	case VT_ERROR:
		return DISP_E_TYPEMISMATCH;
	}
	return DISP_E_BADVARTYPE;
}

HRESULT var_change_type(VARIANT *dst, const VARIANT *src, VARTYPE vt)
{
	VARIANT tmp, res;
	const VARIANT *s = var_deref(src);
	var_init(&res);
	if((s->vt & VT_BYREF) && !(s->vt & VT_ARRAY) && (s->vt & VT_TYPEMASK) != VT_RECORD)
	{
		/* a by-reference value is read as its value (shallow: convert copies what it keeps) */
		VARTYPE t = s->vt & VT_TYPEMASK;
		if(!s->byref) return E_POINTER;
		var_init(&tmp);
		if(t == VT_DECIMAL) memcpy(&tmp, s->byref, 16);
		else
		{
			size_t w = t == VT_I1 || t == VT_UI1 ? 1 : t == VT_I2 || t == VT_UI2 || t == VT_BOOL ? 2 :
				t == VT_I4 || t == VT_UI4 || t == VT_INT || t == VT_UINT || t == VT_R4 || t == VT_ERROR || t == VT_HRESULT ? 4 : 8;
			memcpy(&tmp.llVal, s->byref, w);
		}
		tmp.vt = t;
		s = &tmp;
	}
	HRESULT hr = convert(&res, s, vt);
	if(FAILED(hr)) return hr;
	if(dst == src) var_clear(dst);
	*dst = res;
	return S_OK;
}

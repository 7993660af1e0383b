/*
 * Converter that parses an i0 into T with the x adapter, reading through a Reader cached on the
 * i0's k field, and requires the input to hold exactly one value.
 */
package n.g0.a;

import e.e.e.i_2;
import e.e.e.o_2;
import e.e.e.x;

import j.i0;
import j.z;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import n.h_2;

public final class c_2<T> implements h_2 {
   public final i_2 a_4;
   public final x<T> b_3;

   @Override
   public Object a(Object value) throws IOException {
      i0 responseBody = (i0) value;
      Reader reader = responseBody.k;
      // The reader is built once from k() and the charset from e(), falling back to i.r.a.a when
      // e() is null or names no charset, then stored back in k for reuse.
      if (reader == null) {
         k.h_2 source = responseBody.k();
         z contentType = responseBody.e();
         Charset charset = contentType != null ? contentType.a(i.r.a.a) : null;
         if (charset == null) {
            charset = i.r.a.a;
         }
         reader = new i0.a(source, charset);
         responseBody.k = reader;
      }
      e.e.e.c0.a jsonReader = new e.e.e.c0.a(reader);
      jsonReader.l = false;
      try {
         T result = this.b_3.a(jsonReader);
         // Any token left after the parsed value fails with o_2 instead of being ignored.
         if (jsonReader.z0() != e.e.e.c0.b.END_DOCUMENT) {
            throw new o_2("JSON document was not fully consumed.");
         }
         return result;
      } finally {
         // The body is closed in every case, including parse failures and the trailing-content
         // error.
         responseBody.close();
      }
   }

   public c_2(i_2 a_4, x<T> b_3) {
      this.a_4 = a_4;
      this.b_3 = b_3;
   }
}

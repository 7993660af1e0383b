/*
 * Converter that serializes a value with the x adapter into an in-memory buffer, through a UTF-8
 * OutputStreamWriter wrapped by the held i_2, and returns an e0 holding the buffer's q0() result
 * and the content type c built from the JSON media string.
 */
package n.g0.a;

import e.e.e.i_2;
import e.e.e.x;

import j.e0;
import j.z;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.e_2;
import k.f_2;

import n.h_2;

public final class b<T> implements h_2 {

   public static final z c = z.a.a("application/json; charset=UTF-8");
   public static final Charset d = Charset.forName("UTF-8");
   public final i_2 a_4;
   public final x<T> b;

   @Override
   public Object a(Object value) throws IOException {
      e_2 buffer = new e_2();
      OutputStreamWriter writer = new OutputStreamWriter(new f_2(buffer), d);
      e.e.e.c0.c_2 jsonWriter = this.a_4.e(writer);
      this.b.b(jsonWriter, (T) value);
      // The writer is closed before q0() so the buffer is read only after writing has ended.
      jsonWriter.close();
      return new e0(buffer.q0(), c);
   }

   public b(i_2 a_4, x<T> b) {
      this.a_4 = a_4;
      this.b = b;
   }
}

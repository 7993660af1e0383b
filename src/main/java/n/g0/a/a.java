/*
 * Factory that, for any requested Type, asks the held i_2 for an x adapter by wrapping the Type in
 * e.e.e.b0.a, then wraps that adapter: method a returns a b that serializes values, and method b
 * returns a c_2 that parses i0 values. c() builds one around a new i_2.
 */
package n.g0.a;

import e.e.e.i_2;
import e.e.e.x;

import j.g0;
import j.i0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import n.b0;
import n.h_2;

public final class a extends h_2.a {
   public final i_2 a;

   public static a c() {
      return new a(new i_2());
   }

   @Override
   public h_2<?, g0> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, b0 retrofit) {
      x adapter = this.a.c(new e.e.e.b0.a<>(type));
      return new b<>(this.a, adapter);
   }

   @Override
   public h_2<i0, ?> b(Type type, Annotation[] annotations, b0 retrofit) {
      x adapter = this.a.c(new e.e.e.b0.a<>(type));
      return new c_2<>(this.a, adapter);
   }

   public a(i_2 gson) {
      this.a = gson;
   }
}

// Stand-in for afinal's FinalActivity (net.tsz.afinal, not served by any registry): only the static view
// injector. Fields marked @ViewInject that are still null get findViewById(id) from the source view (left null
// when the view is missing or of another class); click names a public method taking one View on the object.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity {

	public static void initInjectedView(Activity activity){
		initInjectedView(activity, activity.getWindow().getDecorView());
	}
	
	public static void initInjectedView(Object injectedSource,View sourceView){
		initInjectedView(injectedSource, injectedSource.getClass(), sourceView);
	}
	
	public static void initInjectedView(final Object injectedSource,Class<?> clazz,View sourceView){
		for(Field field : clazz.getDeclaredFields()){
			ViewInject vi = field.getAnnotation(ViewInject.class);
			if(vi == null){
				continue;
			}
			try{
				field.setAccessible(true);
				View v = sourceView.findViewById(vi.id());
				if(field.get(injectedSource) != null || !field.getType().isInstance(v)){
					continue;
				}
				field.set(injectedSource, v);
				if(vi.click().length() > 0){
					final Method m = injectedSource.getClass().getMethod(vi.click(), View.class);
					m.setAccessible(true);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								m.invoke(injectedSource, view);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}catch(Exception e){
				throw new RuntimeException(e);
			}
		}
	}
}

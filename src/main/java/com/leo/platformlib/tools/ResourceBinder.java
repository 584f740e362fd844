/*
 * Uses reflection to copy resource values from a package's generated R class into the same-named
 * static fields of another class's public nested classes.
 */
package com.leo.platformlib.tools;

import java.lang.reflect.Field;

/**
 * 资源绑定工具类
 */
public class ResourceBinder {
	public static void bindResources(String pkgName, Class<?> clazz) {
		try {
			Class<?> r = Class.forName(pkgName + ".R");
			Class<?>[] rClasses = r.getClasses();
			
            Class[] classes = clazz.getClasses();
            for (int i = 0; i < classes.length; i++) {
            	
	            Class local = classes[i];
	            String cName = local.getSimpleName();
	            
	            Class resource = null;
	            
	            for(int j=0; j<rClasses.length; j++) {
	            	// Nested classes are paired by simple name, e.g. a nested "layout" with
	            	// R.layout; a class with no counterpart is skipped.
	            	if(rClasses[j].getSimpleName().equals(cName)) {
	            		resource = rClasses[j];
	            		break;
	            	}
	            }
	            
	            if(resource == null) {
	            	continue;
	            }
	            
	            Field[] fs = local.getFields();
	            for(int k=0; k<fs.length; k++) {
	            	Field f = fs[k];
	            	try {
		            	// Array fields receive an int[] and all others an int; the fields must be
		            	// static, since null is passed as the target.
		            	if(f.getType().isArray()) {
		            		f.set(null, (int[])resource.getField(f.getName()).get(resource));
		            	}
		            	else {
		            		f.set(null, resource.getField(f.getName()).getInt(resource));
		            	}
	            	}
	            	catch (Exception e) {}
	            }
            }
		}
		catch (Exception e) {
        	e.printStackTrace();
        }
	}
}

// Stands in for GMF Tooling.
package org.eclipse.gmf.internal.tooling;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * Base class of the stand-in model objects. Their features live in EMF's dynamic settings, and
 * the default methods of the model interfaces reach them by feature name through get and set.
 */
public class StandIn extends DynamicEObjectImpl {
	@SuppressWarnings("unchecked")
	public static <T> T get(EObject o, String feature) {
		return (T) o.eGet(o.eClass().getEStructuralFeature(feature));
	}

	public static void set(EObject o, String feature, Object value) {
		o.eSet(o.eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	public static <T> T create(EPackage p, String eClass) {
		return (T) p.getEFactoryInstance().create((EClass) p.getEClassifier(eClass));
	}

	/**
	 * Reads model/NAME.ecore of this bundle, binds each classifier to the same-named interface or
	 * enum of the factory's Java package, and registers the package under its nsURI, which also
	 * becomes its resource URI. The required packages are passed only to be initialized first, so
	 * that references to them by nsURI resolve.
	 */
	public static EPackage load(String name, EFactory factory, EPackage... required) {
		EcorePackage.eINSTANCE.getClass();
		Resource r = new EcoreResourceFactoryImpl().createResource(URI.createURI(name + ".ecore"));
		try (InputStream in = StandIn.class.getResourceAsStream("/model/" + name + ".ecore")) {
			if (in == null)
				throw new IOException("model/" + name + ".ecore not found");
			r.load(in, null);
		} catch (IOException e) {
			throw new WrappedException(e);
		}
		EPackage p = (EPackage) r.getContents().get(0);
		r.setURI(URI.createURI(p.getNsURI()));
		p.setEFactoryInstance(factory);
		for (EClassifier c : p.getEClassifiers()) {
			try {
				Class<?> type = Class.forName(factory.getClass().getPackageName() + "." + c.getName());
				c.setInstanceClass(type);
				if (c instanceof EEnum)
					for (Object e : type.getEnumConstants())
						((EEnum) c).getEEnumLiteral(((Enumerator) e).getValue()).setInstance((Enumerator) e);
			} catch (ClassNotFoundException e) {
				// no Java type: the classifier stays dynamic
			}
		}
		EPackage.Registry.INSTANCE.put(p.getNsURI(), p);
		EcoreUtil.resolveAll(r);
		return p;
	}

	/**
	 * Creates each EClass as the public nested class NAMEImpl of the class that declares the
	 * factory, and turns enum literals read from files into the Java enum constants.
	 */
	public static class Factory extends EFactoryImpl {
		@Override
		public EObject create(EClass eClass) {
			try {
				StandIn o = (StandIn) Class.forName(getClass().getDeclaringClass().getName() + "$" + eClass.getName() + "Impl")
						.getConstructor().newInstance();
				o.eSetClass(eClass);
				return o;
			} catch (ReflectiveOperationException e) {
				return super.create(eClass);
			}
		}

		@Override
		public Object createFromString(EDataType type, String value) {
			Object o = super.createFromString(type, value);
			return o instanceof EEnumLiteral ? ((EEnumLiteral) o).getInstance() : o;
		}
	}
}

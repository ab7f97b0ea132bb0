package unnamed;

import java.io.Serializable;

/**
 * Identifies a member by owner type, name and descriptor. The delegate is built by subclasses
 * through createDelegate.
 */
abstract public class DelegatingReference implements ReflectedCallable, Serializable {

	public final Object target;

	public final Class type;

	public final String name;

	public final String descriptor;

	public final boolean isRequired;

	/**
	 * The resolved delegate; not serialized.
	 */
	public transient ReflectedCallable cachedDelegate = null;

	public DelegatingReference(Object target, Class type, String name, String descriptor, boolean isRequired) {
		this.target = target;
		this.type = type;
		this.name = name;
		this.descriptor = descriptor;
		this.isRequired = isRequired;
	}

	/**
	 * Returns a package reference for {@link #type} when the flag is set,
	 * otherwise the class reference for it.
	 */
	public final DeclarationOwner createPlan() {
		if (isRequired) {
			return new PackageReference(type);
		} else {
			return ReflectionSupport.classFor(type);
		}
	}

	public abstract ReflectedCallable createDelegate();
}

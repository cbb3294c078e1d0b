/*
 * Finds the item stack under the mouse in JEI purely through reflection, so this code runs whether
 * or not JEI is installed. ensureInitialized resolves the JEI classes, methods and ITEM_STACK type
 * once. getItemStackUnderMouse then tries the recipes screen, the bookmark overlay and the
 * ingredient list in that order, returning the first stack whose m_41619_ check is false. A
 * reflection failure at either stage makes the helper return empty for the rest of the run.
 */
package org.galrator.ae2_additions.client;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import org.galrator.ae2_additions.util.DebugLogger;

public final class JeiIngredientHelper {
	private static final String JEI_MOD_ID = "jei";

	/**
	 * Set on the first attempt, so a missing JEI or a failed lookup is never retried.
	 */
	private static boolean initialized = false;
	/**
	 * True only once every class, method and field has resolved. It is cleared if a later
	 * reflective call fails, and since initialized stays true it is never set again.
	 */
	private static boolean available = false;
	private static Method getJeiRuntimeMethod;
	private static Method getRecipesGuiMethod;
	private static Method getBookmarkOverlayMethod;
	private static Method getIngredientListOverlayMethod;
	private static Method getBookmarkItemStackUnderMouseMethod;
	private static Method getBookmarkIngredientUnderMouseMethod;
	private static Method getIngredientListUnderMouseMethod;
	private static Method getRecipeIngredientUnderMouseMethod;
	private static Method getTypedIngredientItemStackMethod;
	/**
	 * Value of VanillaTypes.ITEM_STACK, passed to the recipes screen's getIngredientUnderMouse as
	 * the ingredient type to ask for.
	 */
	private static Object vanillaItemStackType;

	private JeiIngredientHelper() {
	}

	public static Optional<ItemStack> getItemStackUnderMouse() {
		if (!ensureInitialized()) {
			return Optional.empty();
		}

		try {
			// getJeiRuntime is static, hence the null receiver; a null runtime gives empty.
			Object jeiRuntime = getJeiRuntimeMethod.invoke(null);
			if (jeiRuntime == null) {
				return Optional.empty();
			}

			ItemStack recipeGuiStack = getRecipeGuiItemStack(getRecipesGuiMethod.invoke(jeiRuntime));
			if (!recipeGuiStack.m_41619_()) {
				return Optional.of(recipeGuiStack);
			}

			ItemStack bookmarkStack = getBookmarkItemStack(getBookmarkOverlayMethod.invoke(jeiRuntime));
			if (!bookmarkStack.m_41619_()) {
				return Optional.of(bookmarkStack);
			}

			ItemStack ingredientListStack = getIngredientListItemStack(getIngredientListOverlayMethod.invoke(jeiRuntime));
			if (!ingredientListStack.m_41619_()) {
				return Optional.of(ingredientListStack);
			}
		} catch (ReflectiveOperationException e) {
			// Disables JEI lookups for the rest of the run, because ensureInitialized keeps
			// returning this flag now that initialized is true.
			available = false;
			DebugLogger.debug("JEI 鼠标物品读取失败，已禁用本次会话的 JEI 终端选取支持: {}", e.getClass().getSimpleName());
		}

		return Optional.empty();
	}

	private static ItemStack getRecipeGuiItemStack(Object recipesGui) throws ReflectiveOperationException {
		if (recipesGui == null || vanillaItemStackType == null) {
			return ItemStack.f_41583_;
		}

		Object result = getRecipeIngredientUnderMouseMethod.invoke(recipesGui, vanillaItemStackType);
		return unwrapItemStack(result);
	}

	private static ItemStack getBookmarkItemStack(Object overlay) throws ReflectiveOperationException {
		if (overlay == null) {
			return ItemStack.f_41583_;
		}

		// The direct item-stack query is tried first; the typed-ingredient query runs only when
		// that result fails the m_41619_ check.
		if (getBookmarkItemStackUnderMouseMethod != null) {
			Object result = getBookmarkItemStackUnderMouseMethod.invoke(overlay);
			ItemStack stack = unwrapItemStack(result);
			if (!stack.m_41619_()) {
				return stack;
			}
		}
		if (getBookmarkIngredientUnderMouseMethod != null) {
			Object typedIngredientOptional = getBookmarkIngredientUnderMouseMethod.invoke(overlay);
			return unwrapTypedIngredientOptional(typedIngredientOptional);
		}

		return ItemStack.f_41583_;
	}

	private static ItemStack getIngredientListItemStack(Object overlay) throws ReflectiveOperationException {
		if (overlay == null) {
			return ItemStack.f_41583_;
		}

		Object typedIngredientOptional = getIngredientListUnderMouseMethod.invoke(overlay);
		return unwrapTypedIngredientOptional(typedIngredientOptional);
	}

	private static ItemStack unwrapTypedIngredientOptional(Object typedIngredientOptional)
			throws ReflectiveOperationException {
		// A value that is not an Optional, or an empty Optional, gives ItemStack.f_41583_;
		// otherwise the ingredient's getItemStack result is unwrapped.
		if (!(typedIngredientOptional instanceof Optional<?> optional) || optional.isEmpty()) {
			return ItemStack.f_41583_;
		}

		Object typedIngredient = optional.get();
		Object ingredient = getTypedIngredientItemStackMethod.invoke(typedIngredient);
		return unwrapItemStack(ingredient);
	}

	/**
	 * Accepts the two shapes these calls return, a bare stack or an Optional holding one. Null, an
	 * Optional of a non-stack, or any other value yields ItemStack.f_41583_.
	 */
	private static ItemStack unwrapItemStack(Object value) {
		if (value instanceof ItemStack stack) {
			return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
		}
		if (value instanceof Optional<?> optional && optional.orElse(null) instanceof ItemStack optionalStack) {
			return optionalStack.m_41619_() ? ItemStack.f_41583_ : optionalStack.m_255036_(1);
		}
		return ItemStack.f_41583_;
	}

	private static boolean ensureInitialized() {
		if (initialized) {
			return available;
		}

		initialized = true;
		// initialized is already set, so without JEI this call and every later one return false.
		if (!ModList.get().isLoaded(JEI_MOD_ID)) {
			return false;
		}

		try {
			ClassLoader classLoader = JeiIngredientHelper.class.getClassLoader();
			// Loading with initialize=false resolves the classes without running their static
			// initializers. Any missing class, method or field throws here and leaves available
			// false.
			Class<?> internalClass = Class.forName("mezz.jei.common.Internal", false, classLoader);
			Class<?> jeiRuntimeClass = Class.forName("mezz.jei.api.runtime.IJeiRuntime", false, classLoader);
			Class<?> recipesGuiClass = Class.forName("mezz.jei.api.runtime.IRecipesGui", false, classLoader);
			Class<?> bookmarkOverlayClass = Class.forName("mezz.jei.api.runtime.IBookmarkOverlay", false, classLoader);
			Class<?> ingredientListOverlayClass = Class.forName("mezz.jei.api.runtime.IIngredientListOverlay", false, classLoader);
			Class<?> vanillaTypesClass = Class.forName("mezz.jei.api.constants.VanillaTypes", false, classLoader);
			Class<?> ingredientTypeClass = Class.forName("mezz.jei.api.ingredients.IIngredientType", false, classLoader);
			Class<?> typedIngredientClass = Class.forName("mezz.jei.api.ingredients.ITypedIngredient", false, classLoader);

			getJeiRuntimeMethod = internalClass.getMethod("getJeiRuntime");
			getRecipesGuiMethod = jeiRuntimeClass.getMethod("getRecipesGui");
			getBookmarkOverlayMethod = jeiRuntimeClass.getMethod("getBookmarkOverlay");
			getIngredientListOverlayMethod = jeiRuntimeClass.getMethod("getIngredientListOverlay");
			getBookmarkItemStackUnderMouseMethod = bookmarkOverlayClass.getMethod("getItemStackUnderMouse");
			getBookmarkIngredientUnderMouseMethod = bookmarkOverlayClass.getMethod("getIngredientUnderMouse");
			getIngredientListUnderMouseMethod = ingredientListOverlayClass.getMethod("getIngredientUnderMouse");
			getRecipeIngredientUnderMouseMethod = recipesGuiClass.getMethod("getIngredientUnderMouse", ingredientTypeClass);
			getTypedIngredientItemStackMethod = typedIngredientClass.getMethod("getItemStack");
			vanillaItemStackType = vanillaTypesClass.getField("ITEM_STACK").get(null);
			available = true;
		} catch (ReflectiveOperationException e) {
			DebugLogger.debug("JEI API 反射初始化失败，跳过 JEI 终端选取支持: {}", e.getClass().getSimpleName());
		}

		return available;
	}
}

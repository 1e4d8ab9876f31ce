/*
 * Runs a scripted single-player session against the mod, printing what the client holds after each
 * step, and supplies the helpers and the Session that the tests build on. Session wires a server
 * player, a client player, a client world with five shapeless recipes and a JEI runtime with four
 * categories. It posts the mod's server events, and pickUp and tickPlayer follow each event with a
 * client tick. show prints the client store, the recipes each JEI category still lists, the
 * sidebar and any new chat lines. AppliedIngredientFilter joins the mixin's injected handler to a
 * real IngredientFilter by calling the handler reflectively after every lookup.
 */
package com.altavia.example;

import com.altavia.AltaVia;
import com.altavia.client.AltaViaController;
import com.altavia.client.AltaViaPlugin;
import com.altavia.client.RecipeDiscoveryResolver;
import com.altavia.discovery.PlayerDiscoveryData;
import com.altavia.event.InventoryDiscoveryHandler;
import com.altavia.mixin.JeiIngredientFilterMixin;
import com.altavia.network.NetworkHandler;
import com.altavia.network.SyncDiscoveryPacket;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import mezz.jei.api.constants.VanillaRecipeCategoryUid;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.IIngredients;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.gui.ingredients.IIngredientListElement;
import mezz.jei.ingredients.IngredientFilter;
import mezz.jei.ingredients.IngredientManager;
import mezz.jei.recipes.RecipeManager;
import mezz.jei.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapelessRecipe;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Plays the host of one single-player session as Forge, Minecraft, JEI and Mixin would: it loads
 * the mod, posts the server's and the client's events, carries the packets over the stand-in
 * channel, hands JEI's runtime to the plugin and applies the sidebar mixin, printing what the
 * player sees. The tests drive the same host.
 */
public final class SinglePlayerExample {

    /**
     * Uids of the JEI categories Session registers; CRAFTING and SMELTING use minecraft ids,
     * INFUSION its own namespace.
     */
    public static final ResourceLocation CRAFTING = new ResourceLocation("minecraft", "crafting");
    public static final ResourceLocation SMELTING = new ResourceLocation("minecraft", "smelting");
    public static final ResourceLocation INFUSION = new ResourceLocation("example", "infusion");
    /** A non-item ingredient type, as another mod's fluids would be. */
    public static final IIngredientType<String> FLUID = () -> String.class;

    /**
     * Static, so the guard holds across every Session in one JVM: tests build a Session per test,
     * yet AltaVia, and with it NetworkHandler.registerPackets, is constructed once.
     */
    private static boolean modLoaded = false;

    public static void main(String[] args) {
        Session game = new Session();
        System.out.println("Forge loaded the mod; channel " + NetworkHandler.CHANNEL);

        // Filled before login so the tick at 20 below has stacks to find; login alone stores
        // neither of them.
        game.player.field_71071_by.func_70299_a(0, stack("oak_log"));
        game.player.field_71071_by.func_70299_a(1, new ItemStack(item("stick"), 16));
        game.login();
        // JEI starts after login, so the plugin filters with the full list that login delivered.
        game.startJei();
        game.show("Steve logs in with a log and sticks in his inventory, nothing stored yet; JEI starts");

        // tickPlayer always posts the END phase, so only the counter decides: 19 is skipped and 20
        // scans.
        game.tickPlayer(19);
        game.show("Player tick 19: no inventory scan");
        game.tickPlayer(20);
        game.show("Player tick 20: the inventory is scanned");

        game.pickUp(stack("iron_ore"));
        // These two events go straight to the handler rather than through pickUp, so the client
        // tick is run by hand once after both.
        InventoryDiscoveryHandler.onItemSmelted(new PlayerEvent.ItemSmeltedEvent(game.player, stack("iron_ingot")));
        InventoryDiscoveryHandler.onItemCrafted(new PlayerEvent.ItemCraftedEvent(game.player, stack("iron_sword")));
        game.clientTick();
        game.show("Picks up iron ore, smelts an ingot, crafts a sword");

        ItemStack wornSword = stack("iron_sword");
        // Damage is not part of an entry's key, so this stack maps to the sword entry already
        // stored.
        wornSword.func_196082_o().func_74768_a("Damage", 40);
        game.pickUp(wornSword);
        game.pickUp(ItemStack.field_190927_a);
        game.show("Picks up a worn sword (same entry as a fresh one) and an empty stack: nothing new");

        // The books share one item id but differ in tag data, so they become two entries;
        // sharpness is also the infusion recipe's output.
        game.pickUp(book("sharpness"));
        game.pickUp(book("smite"));
        game.show("Picks up two enchanted books that differ only in their enchantment");

        game.pickUp(stack("anvil"));
        game.show("Picks up an anvil");
        // The filter text narrows what the mixin's handler has already trimmed to discovered items
        // and reachable outputs.
        System.out.println("Sidebar searching \"iron\": " + game.sidebar("iron"));

        // A second login resends the whole stored list, replacing the client store.
        game.login();
        game.show("Steve logs in again and gets the full list back");
        // The entry count counts variants, so the two books count twice, while the item count
        // counts item ids.
        System.out.println("Server data: " + PlayerDiscoveryData.getDiscoveryEntryCount(game.player) + " variants of "
                + PlayerDiscoveryData.getDiscoveryCount(game.player) + " items; has an enchanted book: "
                + PlayerDiscoveryData.hasDiscoveredItem(game.player, id("enchanted_book")));

        // Only the server data is cleared; the client keeps its entries until login sends the
        // shorter list and the client tick applies it.
        PlayerDiscoveryData.clear(game.player);
        game.pickUp(stack("oak_planks"));
        game.login();
        game.clientTick();
        game.show("An admin clears Steve's discoveries; he picks up planks and logs in: fewer entries");

        // Each recipe with a given id among its inputs contributes its output: oak_log gives
        // oak_planks, iron_ingot gives iron_sword and anvil. Outputs are not followed further, so
        // stick, which needs oak_planks, is not included.
        System.out.println("Outputs reachable from oak_log and iron_ingot: " + RecipeDiscoveryResolver
                .getVisibleOutputEntries(new HashSet<>(Arrays.asList(id("oak_log"), id("iron_ingot")))));

        // After logout the world is null, so show prints no sidebar.
        game.logout();
        game.show("Steve leaves the world");
    }

    /** Forge's part: construct the mod once. */
    public static void loadMod() {
        // Guards against a second AltaVia, which would call registerPackets again.
        if (!modLoaded) {
            new AltaVia();
            modLoaded = true;
        }
    }

    public static ResourceLocation id(String path) {
        // Every helper id sits in the minecraft namespace.
        return new ResourceLocation("minecraft", path);
    }

    /** The item registered under minecraft:path, registering it the first time. */
    public static Item item(String path) {
        // Registers on the first miss, so each later call for the same path returns the same Item
        // instance and stacks of one path share it.
        Item item = ForgeRegistries.ITEMS.getValue(id(path));
        if (item == null) {
            item = new Item();
            ForgeRegistries.ITEMS.register(id(path), item);
        }
        return item;
    }

    public static ItemStack stack(String path) {
        // A stack of one with no tag data.
        return new ItemStack(item(path));
    }

    public static ItemStack book(String enchantment) {
        // Two books built here differ only in the enchantment name passed in, which lets tests
        // check that tag data keeps variants apart.
        ItemStack book = stack("enchanted_book");
        CompoundNBT stored = new CompoundNBT();
        stored.func_74778_a("id", "minecraft:" + enchantment);
        stored.func_74768_a("lvl", 1);
        ListNBT enchantments = new ListNBT();
        enchantments.add(stored);
        book.func_196082_o().func_218657_a("StoredEnchantments", enchantments);
        return book;
    }

    private static ShapelessRecipe recipe(String output, String... inputs) {
        // One Ingredient per input; e.g. recipe("iron_sword", "iron_ingot", "stick") gives id
        // minecraft:iron_sword, output one iron_sword and two ingredients.
        Ingredient[] ingredients = new Ingredient[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            ingredients[i] = new Ingredient(stack(inputs[i]));
        }
        return new ShapelessRecipe(id(output), stack(output), ingredients);
    }

    /** The world, JEI and both sides of one player, wired as the game wires them. */
    public static final class Session {
        /**
         * Two separate player objects under one profile: server events carry player, while the
         * chat that show prints is read from clientPlayer.
         */
        public final ServerPlayerEntity player = new ServerPlayerEntity(new GameProfile("Steve"));
        public final ClientPlayerEntity clientPlayer = new ClientPlayerEntity(new GameProfile("Steve"));
        /**
         * Built per Session, so each test compares against its own recipe objects.
         */
        public final ShapelessRecipe planks = recipe("oak_planks", "oak_log");
        public final ShapelessRecipe sticks = recipe("stick", "oak_planks");
        public final ShapelessRecipe sword = recipe("iron_sword", "iron_ingot", "stick");
        public final ShapelessRecipe anvil = recipe("anvil", "iron_ingot");
        public final ShapelessRecipe ironIngot = recipe("iron_ingot", "iron_ore");
        /** Custom recipes: a book changed into another, and one with fluids only. */
        public final InfusionRecipe infusion = new InfusionRecipe("sharpening", book("smite"), book("sharpness"), null);
        /**
         * Has neither item input nor output, only a fluid, so no discovery can hide it.
         */
        public final InfusionRecipe boiling = new InfusionRecipe("boiling", null, null, "water");
        public final RecipeManager jeiRecipes = new RecipeManager();
        /**
         * The runtime wraps jeiRecipes; startJei hands it to the plugin, whose hiding is then read
         * back through visibleRecipes.
         */
        public final JeiRuntime runtime = new JeiRuntime(jeiRecipes, new IngredientManager());
        /**
         * The sidebar lists elements in this order, which is the order the tests' expected lists
         * follow.
         */
        public final AppliedIngredientFilter sidebar = new AppliedIngredientFilter(new IngredientFilter(Arrays.asList(
                stack("oak_log"), stack("oak_planks"), stack("stick"), stack("iron_ore"), stack("iron_ingot"),
                stack("iron_sword"), stack("anvil"), book("sharpness"), book("smite"), "water")));
        /**
         * How many chat lines show has already printed, so each step prints only the new ones.
         */
        private int chatShown = 0;

        public Session() {
            // Loading first makes sure packets are registered before any event tries to send one.
            loadMod();
            Minecraft minecraft = Minecraft.func_71410_x();
            // This recipe manager holds all five recipes, ironIngot included; replacing
            // field_71441_e with an empty one empties what RecipeDiscoveryResolver returns, as a
            // test shows.
            minecraft.field_71441_e = new ClientWorld(new net.minecraft.item.crafting.RecipeManager(
                    Arrays.asList(planks, sticks, sword, anvil, ironIngot)));
            minecraft.field_71439_g = clientPlayer;
            // JEI gets four crafting recipes, one smelting recipe, one anvil recipe whose input is
            // an iron sword, and the two infusion recipes.
            jeiRecipes.addCategory(new Category<>(CRAFTING), Arrays.asList(planks, sticks, sword, anvil));
            jeiRecipes.addCategory(new Category<>(SMELTING), Collections.singletonList(ironIngot));
            jeiRecipes.addCategory(new Category<>(VanillaRecipeCategoryUid.ANVIL),
                    Collections.singletonList(new InfusionRecipe("sword_repair", stack("iron_sword"), null, null)));
            jeiRecipes.addCategory(new Category<>(INFUSION), Arrays.asList(infusion, boiling));
        }

        public void login() {
            InventoryDiscoveryHandler.onPlayerLoggedIn(new PlayerEvent.PlayerLoggedInEvent(player));
        }

        public void startJei() {
            // A new plugin each call; the runtime is kept by AltaViaPlugin itself, so a later
            // Session's startJei replaces it.
            new AltaViaPlugin().onRuntimeAvailable(runtime);
        }

        public void tickPlayer(int ticksExisted) {
            // The counter is set before the event so the handler sees this tick number.
            player.field_70173_aa = ticksExisted;
            InventoryDiscoveryHandler.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            clientTick();
        }

        public void pickUp(ItemStack stack) {
            // The client tick lets the controller apply what the pickup sent before anything is
            // read.
            InventoryDiscoveryHandler.onItemPickup(new PlayerEvent.ItemPickupEvent(player, stack));
            clientTick();
        }

        public void clientTick() {
            AltaViaController.onClientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }

        public void logout() {
            // The controller is told first, while field_71441_e and field_71439_g are still set;
            // both are cleared after.
            AltaViaController.onClientLogout(new ClientPlayerNetworkEvent.LoggedOutEvent());
            Minecraft.func_71410_x().field_71441_e = null;
            Minecraft.func_71410_x().field_71439_g = null;
        }

        /** The recipes JEI shows in a category; null while the category is hidden. */
        public List<Object> visibleRecipes(ResourceLocation categoryUid) {
            // With false, a hidden category comes back as null, which is what tests assert for the
            // locked anvil category.
            IRecipeCategory<Object> category = jeiRecipes.getRecipeCategory(categoryUid, false);
            return category == null ? null : jeiRecipes.getRecipes(category, null, false);
        }

        public List<String> sidebar(String filterText) {
            List<String> shown = new ArrayList<>();
            // Goes through the applied filter, so the mixin's handler can replace the list before
            // it is turned into strings such as minecraft:oak_log or water.
            for (IIngredientListElement<?> element : sidebar.getIngredientList(filterText)) {
                shown.add(element.getIngredient().toString());
            }
            return shown;
        }

        private void show(String step) {
            System.out.println("\n== " + step);
            System.out.println("Client store: " + SyncDiscoveryPacket.getClientDiscoveryEntries() + ", revision "
                    + SyncDiscoveryPacket.getClientDiscoveryRevision() + ", full sync "
                    + SyncDiscoveryPacket.hasClientReceivedFullSync());
            for (ResourceLocation category : Arrays.asList(CRAFTING, SMELTING, INFUSION, VanillaRecipeCategoryUid.ANVIL)) {
                List<Object> recipes = visibleRecipes(category);
                System.out.println("JEI " + category + ": " + (recipes == null ? "category hidden" : recipes));
            }
            // Skipped after logout, when field_71441_e is null.
            if (Minecraft.func_71410_x().field_71441_e != null) {
                System.out.println("Sidebar: " + sidebar(""));
            }
            List<ITextComponent> chat = clientPlayer.getChat();
            // The cast expects every chat line to be a StringTextComponent, whose formatting is
            // printed with the text.
            for (; chatShown < chat.size(); chatShown++) {
                System.out.println("Chat [" + ((net.minecraft.util.text.StringTextComponent) chat.get(chatShown))
                        .getFormatting() + "]: " + chat.get(chatShown).getString());
            }
        }
    }

    /** Another mod's recipe object, not an IRecipe: item or fluid input, optional item output. */
    public static final class InfusionRecipe {
        private final String name;
        /**
         * Any of input, output and fluid may be null; setIngredients reports only the non-null
         * ones.
         */
        private final ItemStack input;
        private final ItemStack output;
        private final String fluid;

        public InfusionRecipe(String name, ItemStack input, ItemStack output, String fluid) {
            this.name = name;
            this.input = input;
            this.output = output;
            this.fluid = fluid;
        }

        @Override
        public String toString() {
            // The name is what printouts show for this recipe.
            return name;
        }
    }

    /** Another mod's category; JEI asks it for the ingredients of its custom recipes. */
    public static final class Category<T> implements IRecipeCategory<T> {
        private final ResourceLocation uid;

        public Category(ResourceLocation uid) {
            this.uid = uid;
        }

        @Override
        public ResourceLocation getUid() {
            return uid;
        }

        @Override
        public void setIngredients(T recipe, IIngredients ingredients) {
            // The recipe is cast to InfusionRecipe; nested-class access lets this read its private
            // fields.
            InfusionRecipe infusion = (InfusionRecipe) recipe;
            if (infusion.input != null) {
                ingredients.setInput(VanillaTypes.ITEM, infusion.input);
            }
            if (infusion.output != null) {
                ingredients.setOutput(VanillaTypes.ITEM, infusion.output);
            }
            if (infusion.fluid != null) {
                // The fluid goes in under FLUID, so JEI sees a non-item input.
                ingredients.setInput(FLUID, infusion.fluid);
            }
        }
    }

    /**
     * Mixin's part: JeiIngredientFilterMixin merged into JEI's IngredientFilter, its @Inject handler
     * called at the RETURN of getIngredientList with what the filter returned.
     */
    public static final class AppliedIngredientFilter extends JeiIngredientFilterMixin {
        private static final Method INJECTED = injectedHandler();
        private final IngredientFilter target;

        public AppliedIngredientFilter(IngredientFilter target) {
            this.target = target;
        }

        @Override
        public void notifyListenersOfChange() {
            // Forwards to the wrapped filter, so change notices from the mixin reach the real
            // IngredientFilter.
            target.notifyListenersOfChange();
        }

        public List<IIngredientListElement<?>> getIngredientList(String filterText) {
            // The callback is cancellable and starts with the target's own list, as Mixin would
            // pass it at RETURN.
            CallbackInfoReturnable<List<IIngredientListElement<?>>> callback =
                    new CallbackInfoReturnable<>("getIngredientList", true, target.getIngredientList(filterText));
            try {
                // The handler is invoked as (filterText, callback), so its parameters must come in
                // that order.
                INJECTED.invoke(this, filterText, callback);
            } catch (ReflectiveOperationException e) {
                // InvocationTargetException is a ReflectiveOperationException, so an exception
                // from the handler also surfaces wrapped here.
                throw new IllegalStateException(e);
            }
            // Whatever the handler set on the callback wins over the target's list.
            return callback.getReturnValue();
        }

        private static Method injectedHandler() {
            // getDeclaredMethods has no set order, so this works only while the mixin declares a
            // single @Inject method.
            for (Method method : JeiIngredientFilterMixin.class.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Inject.class)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            throw new IllegalStateException("JeiIngredientFilterMixin has no @Inject handler");
        }
    }
}

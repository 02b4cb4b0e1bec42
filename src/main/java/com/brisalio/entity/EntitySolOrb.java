package com.brisalio.entity;

import com.brisalio.BrisaLioMod;
import com.brisalio.advancement.SolAdvancements;
import com.brisalio.archive.SolArchive;
import com.brisalio.item.SolItems;
import com.brisalio.lore.SolDefaultLoreBooks;
import com.brisalio.lore.SolReasonBook;
import com.brisalio.network.SolNetwork;
import com.brisalio.script.SolScriptEngine;
import com.brisalio.script.SolScriptText;
import com.brisalio.structure.SolStructureBuilder;
import com.brisalio.tile.TileEntitySyzygyConsole;
import com.brisalio.util.PermissionUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;

/**
 * Extends a living entity but switches off gravity and block collision again on every update,
 * ignores fall handling, and answers damage mostly with mode changes instead of losing health.
 */
public class EntitySolOrb extends EntityLiving {
    /**
     * Holds the SolMode ordinal, so reordering the enum changes what synced values mean;
     * getSolMode maps an out-of-range ordinal to ERROR_STATIC, and NBT stores the mode by name,
     * which keeps saves readable across reorderings.
     */
    private static final DataParameter<Integer> MODE = EntityDataManager.<Integer>func_187226_a(EntitySolOrb.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> DAEMON_ONLINE = EntityDataManager.<Boolean>func_187226_a(EntitySolOrb.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> AWARENESS_PROJECTION_ENABLED = EntityDataManager.<Boolean>func_187226_a(EntitySolOrb.class, DataSerializers.field_187198_h);
    /**
     * Slot indices are saved as a byte and read back masked to 0..255, so this size must stay
     * below 256 for every slot to round-trip.
     */
    private static final int INVENTORY_SIZE = 36;
    /**
     * Number of updates between dropped-book scans; bookScanCooldownTicks counts down to zero
     * before the next scan.
     */
    private static final int BOOK_SCAN_INTERVAL_TICKS = 20;
    /**
     * Upper bound on the length of the book description sent to the daemon when no archive is
     * present.
     */
    private static final int MAX_BOOK_EVENT_CHARS = 1200;
    /**
     * After an owner hit, a second owner hit within this many updates toggles the awareness
     * display instead of cycling the mode.
     */
    private static final int DOUBLE_CLICK_WINDOW_TICKS = 12;
    private UUID ownerUuid;
    /**
     * Starts at the origin; updateStay treats the origin as an unset anchor and re-anchors to
     * wherever the orb currently is.
     */
    private BlockPos anchorPos = BlockPos.field_177992_a;
    /**
     * Exact anchor coordinates, kept separately because anchorPos truncates to a block; stay
     * movement and placement teleports aim at these values.
     */
    private double anchorExactX;
    private double anchorExactY;
    private double anchorExactZ;
    private final InventoryBasic inventory;
    /**
     * Compared with SolDefaultLoreBooks.VERSION after loading; a mismatch replaces the inventory
     * with the default lore books.
     */
    private String solLoreInventoryVersion = "";
    /**
     * While true, every update pins the orb in front of the owner; placement, a mode cycle,
     * setAnchorPos and the owner leaving or changing dimension clear it.
     */
    private boolean carriedByOwner;
    /**
     * Set to 40 after a daemon ping, to 8 after pick-up or placement and to 0 on a mode cycle;
     * decremented once per update on both sides.
     */
    private int interactionCooldownTicks;
    private int doubleHitTicks;
    private int bookScanCooldownTicks;
    /**
     * Counts down only while disc drops are enabled in config; a value of zero or less means the
     * countdown still needs to be started, and it is saved so reloads keep the progress.
     */
    private int musicDiscDropCooldownTicks;
    /**
     * Grows by 0.12 every update and feeds the sine bob in updateFollow, giving a bob period of
     * about 52 updates (2π / 0.12).
     */
    private double hoverPhase;
    /**
     * Reason-book key to the total count seen at the last inventory scan or the last direct
     * ingestion; the scan reports a key only when its count has grown past this.
     */
    private final Map<String, Integer> observedReasonBookCounts;
    /**
     * False until the first scan or primeReasonBookInventory records a baseline, so books already
     * present at that moment are not reported.
     */
    private boolean reasonBookInventoryPrimed;

    public EntitySolOrb(World worldIn) {
        super(worldIn);
        this.inventory = new InventoryBasic("Sol Inventory", false, INVENTORY_SIZE);
        this.observedReasonBookCounts = new HashMap<String, Integer>();
        this.reasonBookInventoryPrimed = false;
        // Sets a 0.65-block cube as the collision box and disables gravity and collision straight
        // away, before the first update reasserts them.
        this.func_70105_a(0.65F, 0.65F);
        this.func_189654_d(true);
        this.field_70145_X = true;
        this.field_70728_aV = 0;
        // The position fields are still at the origin during construction, so this anchors to the
        // origin, which updateStay later replaces with the real position.
        this.setPreciseAnchor(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        // Fresh orbs start with the default lore books; loading later clears the slots and
        // reinstalls these books only when the saved version differs.
        this.installDefaultLoreInventory();
    }

    @Override
    protected void func_70088_a() {
        // Registers the three synced parameters with defaults: dormant mode, daemon offline,
        // awareness display on.
        super.func_70088_a();
        this.field_70180_af.func_187214_a(MODE, SolMode.DORMANT.ordinal());
        this.field_70180_af.func_187214_a(DAEMON_ONLINE, false);
        this.field_70180_af.func_187214_a(AWARENESS_PROJECTION_ENABLED, true);
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.35D);
        this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(1.0D);
    }

    @Override
    public void func_70636_d() {
        super.func_70636_d();
        // Reasserted every update, so anything that turns floating or passing through blocks off
        // only lasts until the next update.
        this.func_189654_d(true);
        this.field_70145_X = true;
        this.hoverPhase += 0.12D;
        // The cooldowns tick down before the client return below, so they count down on both sides
        // even though only the server acts on them.
        if (this.interactionCooldownTicks > 0) {
            --this.interactionCooldownTicks;
        }
        if (this.doubleHitTicks > 0) {
            --this.doubleHitTicks;
        }
        if (this.bookScanCooldownTicks > 0) {
            --this.bookScanCooldownTicks;
        }
        // Everything after this point is server-only; the client returns after drawing particles.
        if (this.field_70170_p.field_72995_K) {
            this.spawnClientParticles();
            return;
        }
        // The autonomy controller is ticked on every server update, even while carried; a true
        // result suppresses the follow and stay branches, and carrying overrides everything. In
        // AUTONOMOUS mode with no work done, none of the branches moves the orb.
        boolean autonomyWorked = BrisaLioMod.autonomyController != null && BrisaLioMod.autonomyController.tick(this);
        if (this.carriedByOwner) {
            this.updateCarriedByOwner();
        } else if (!autonomyWorked && this.getSolMode() == SolMode.FOLLOWING_PLAYER) {
            this.updateFollow();
        } else if (!autonomyWorked && (this.getSolMode() == SolMode.STAYING || this.getSolMode() == SolMode.DORMANT)) {
            this.updateStay();
        }

        // These steps run on every server update regardless of mode or carry state; each one
        // applies its own interval or cooldown.
        this.collectNearbyBooks();
        this.processReasonBookInventory(this.getOwner());
        this.maybeDropMusicDisc();
        this.faceNearbyPlayer();
        this.setDaemonOnline(BrisaLioMod.daemonClient != null && BrisaLioMod.daemonClient.isDaemonOnline());
        // Tracker state goes out once every 5 updates instead of every update.
        if (this.field_70173_aa % 5 == 0) {
            SolNetwork.sendSolTrackerState(this);
        }

    }

    /**
     * Binds the orb to this player, switches it to following and grants the root advancement on
     * every call; only anchorPos changes here, while the exact anchor coordinates keep their
     * previous values.
     */
    public void assignOwner(EntityPlayerMP player) {
        this.ownerUuid = player.func_110124_au();
        this.anchorPos = player.func_180425_c();
        this.setSolMode(SolMode.FOLLOWING_PLAYER);
        SolAdvancements.grant(player, SolAdvancements.ROOT);
    }

    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    public boolean isOwner(EntityPlayer player) {
        // False whenever no owner has been assigned, so an unowned orb treats every player as a
        // non-owner.
        return this.ownerUuid != null && this.ownerUuid.equals(player.func_110124_au());
    }

    public BlockPos getAnchorPos() {
        return this.anchorPos;
    }

    /**
     * Drops any carry and re-anchors. A null position anchors at the current location; otherwise
     * the exact anchor becomes the centre of the block above, e.g. (10,64,-3) gives
     * (10.5,65.0,-2.5), and anchorPos is then recomputed from that as (10,65,-3).
     */
    public void setAnchorPos(BlockPos anchorPos) {
        this.carriedByOwner = false;
        this.anchorPos = anchorPos;
        if (anchorPos == null) {
            this.setPreciseAnchor(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        } else {
            this.setPreciseAnchor(anchorPos.func_177958_n() + 0.5D, anchorPos.func_177956_o() + 1.0D, anchorPos.func_177952_p() + 0.5D);
        }

    }

    public void setAnchorToCurrentPosition() {
        this.carriedByOwner = false;
        this.setPreciseAnchor(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    public boolean isCarriedBy(EntityPlayerMP player) {
        // Requires an active carry, ownership and the same dimension, so a carry left over in
        // another dimension does not count.
        return this.carriedByOwner && player != null && this.isOwner(player) && player.field_71093_bK == this.field_71093_bK;
    }

    /**
     * Returns false only when this player is not carrying the orb; a true return means the click
     * was consumed, even while the cooldown swallows it. With face UP on clicked block (5,70,5)
     * the orb lands at (5.5,71.0,5.5); a null face counts as UP.
     */
    public boolean tryPlaceCarriedAtBlock(EntityPlayerMP player, BlockPos clickedPos, EnumFacing face) {
        if (!this.isCarriedBy(player)) {
            return false;
        } else if (this.interactionCooldownTicks > 0) {
            return true;
        } else {
            EnumFacing placementFace = face == null ? EnumFacing.UP : face;
            BlockPos target = clickedPos.func_177972_a(placementFace);
            this.placeCarriedAt(player, target.func_177958_n() + 0.5D, target.func_177956_o(), target.func_177952_p() + 0.5D);
            return true;
        }
    }

    /**
     * Places the orb where it already hovers, which while carried is just in front of the owner's
     * eyes.
     */
    public boolean tryPlaceCarriedAtCurrentPosition(EntityPlayerMP player) {
        if (!this.isCarriedBy(player)) {
            return false;
        } else if (this.interactionCooldownTicks > 0) {
            return true;
        } else {
            this.placeCarriedAt(player, this.field_70165_t, this.field_70163_u, this.field_70161_v);
            return true;
        }
    }

    public SolMode getSolMode() {
        // Reads the synced ordinal and falls back to ERROR_STATIC for any value outside the enum
        // range.
        int index = this.field_70180_af.func_187225_a(MODE);
        SolMode[] modes = SolMode.values();
        return index >= 0 && index < modes.length ? modes[index] : SolMode.ERROR_STATIC;
    }

    public void setSolMode(SolMode mode) {
        this.field_70180_af.func_187227_b(MODE, mode.ordinal());
    }

    public boolean isDaemonOnline() {
        return this.field_70180_af.func_187225_a(DAEMON_ONLINE);
    }

    public void setDaemonOnline(boolean online) {
        this.field_70180_af.func_187227_b(DAEMON_ONLINE, online);
    }

    public boolean isAwarenessProjectionEnabled() {
        return this.field_70180_af.func_187225_a(AWARENESS_PROJECTION_ENABLED);
    }

    public void setAwarenessProjectionEnabled(boolean enabled) {
        this.field_70180_af.func_187227_b(AWARENESS_PROJECTION_ENABLED, enabled);
    }

    public InventoryBasic getSolInventory() {
        return this.inventory;
    }

    @Nullable
    public EntityPlayerMP getOwnerPlayer() {
        return this.getOwner();
    }

    /**
     * Entry point for the autonomy controller: one spring step toward the target with the given
     * strength, using the same damping as follow and stay movement.
     */
    public void moveTowardAutonomyTarget(double targetX, double targetY, double targetZ, double speed) {
        this.driftToward(targetX, targetY, targetZ, speed);
    }

    public void stopAutonomyMotion() {
        // Zeroes velocity and raises the same velocity-changed flag that driftToward sets.
        this.field_70159_w = 0.0D;
        this.field_70181_x = 0.0D;
        this.field_70179_y = 0.0D;
        this.field_70133_I = true;
    }

    public void lookToward(BlockPos pos) {
        // Aims the head at the block centre with fixed yaw and pitch turn limits of 10 and 40.
        this.func_70671_ap().func_75650_a(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D, 10.0F, 40.0F);
    }

    /**
     * Sums the item count of every non-empty slot, e.g. 3 single books plus a stack of 12 gives
     * 15.
     */
    public int getStoredItemCount() {
        int total = 0;

        for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
            ItemStack stack = this.inventory.func_70301_a(i);
            if (!stack.func_190926_b()) {
                total += stack.func_190916_E();
            }
        }

        return total;
    }

    /**
     * Counts occupied slots regardless of stack size, so the same example gives 4.
     */
    public int getUsedInventorySlots() {
        int used = 0;

        for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
            if (!this.inventory.func_70301_a(i).func_190926_b()) {
                ++used;
            }
        }

        return used;
    }

    /**
     * Handles right-click on the server; every path returns true. The order sets priority:
     * permission first, then a held book is stored, then an explicit script runs, then sneaking
     * opens the GUI, so sneaking with a book still stores it. Only then does mode decide between a
     * daemon ping and pick-up or placement.
     */
    protected boolean func_184645_a(EntityPlayer player, EnumHand hand) {
        if (this.field_70170_p.field_72995_K) {
            return true;
        } else if (!(player instanceof EntityPlayerMP)) {
            return true;
        } else {
            EntityPlayerMP serverPlayer = (EntityPlayerMP)player;
            if (!PermissionUtil.canControlOrb(serverPlayer, this)) {
                serverPlayer.func_145747_a(new TextComponentString("[Sol] It does not turn toward you."));
                return true;
            } else {
                ItemStack held = player.func_184586_b(hand);
                if (this.isIngestibleBook(held)) {
                    this.storeHeldBook(serverPlayer, hand, held);
                    return true;
                } else if (SolScriptText.isExplicitScript(held)) {
                    this.runSolScriptThroughNearestConsole(serverPlayer, held, "held item");
                    return true;
                } else if (player.func_70093_af()) {
                    serverPlayer.openGui(BrisaLioMod.instance, BrisaLioMod.GUI_SOL_ORB, this.field_70170_p, this.func_145782_y(), 0, 0);
                    return true;
                } else if (this.getSolMode() != SolMode.STAYING && !this.carriedByOwner) {
                    if (this.interactionCooldownTicks > 0) {
                        serverPlayer.func_145747_a(new TextComponentString("[Sol] The surface keeps its last ripple."));
                        return true;
                    } else {
                        // A 40-update cooldown starts before the send, so a failed send also
                        // blocks repeats for that long.
                        this.interactionCooldownTicks = 40;
                        // A missing client and a failed send both produce the degraded message;
                        // the sound below plays in either case.
                        if (BrisaLioMod.daemonClient == null || !BrisaLioMod.daemonClient.sendEvent(serverPlayer, this, "right_click", "")) {
                            serverPlayer.func_145747_a(new TextComponentString("[Sol] Local behavior only. Signal degraded."));
                        }

                        this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_187810_eg, SoundCategory.NEUTRAL, 0.35F, 0.7F);
                        return true;
                    }
                } else if (this.interactionCooldownTicks > 0) {
                    return true;
                } else {
                    this.handleStayPlacement(serverPlayer);
                    return true;
                }
            }
        }
    }

    /**
     * Handles damage: only one specific damage source reaches the inherited damage handling.
     * Non-player damage returns false; a non-owner player is told the strike was ignored; owner
     * hits never deal damage but cycle the mode or toggle the display.
     */
    public boolean func_70097_a(DamageSource source, float amount) {
        if (source == DamageSource.field_76380_i) {
            return super.func_70097_a(source, amount);
        } else {
            Entity attacker = source.func_76346_g();
            if (!(attacker instanceof EntityPlayerMP)) {
                return false;
            } else {
                EntityPlayerMP player = (EntityPlayerMP)attacker;
                if (!this.isOwner(player)) {
                    if (!this.field_70170_p.field_72995_K) {
                        player.func_145747_a(new TextComponentString("[Sol] The floating display ignores the strike."));
                    }

                    return true;
                } else {
                    if (!this.field_70170_p.field_72995_K) {
                        // A second hit within the double-click window toggles the awareness display.
                        if (this.doubleHitTicks > 0) {
                            this.doubleHitTicks = 0;
                            boolean enabled = !this.isAwarenessProjectionEnabled();
                            this.setAwarenessProjectionEnabled(enabled);
                            player.func_145747_a(new TextComponentString("[Sol] Floating awareness display " + (enabled ? "enabled." : "disabled.")));
                            this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_190021_aL, SoundCategory.NEUTRAL, 0.35F, enabled ? 1.18F : 0.74F);
                            this.spawnServerPulse();
                            return true;
                        }

                        // A single hit cycles the mode and opens the window. In a double hit the
                        // first hit has already cycled the mode, e.g. a hit at update t opens 12
                        // updates and a hit at t+5 still sees 7 remaining, so it toggles the
                        // display.
                        this.doubleHitTicks = DOUBLE_CLICK_WINDOW_TICKS;
                        this.cycleInteractionMode(player);
                    }

                    return true;
                }
            }
        }
    }

    public boolean func_70601_bi() {
        return true;
    }

    public boolean func_70692_ba() {
        return false;
    }

    /**
     * Empty override: the inherited handling for these values is not applied to the orb.
     */
    public void func_180430_e(float distance, float damageMultiplier) {
    }

    /**
     * Empty override, so the inherited handling driven by this height, ground flag and block state
     * does nothing for the orb.
     */
    protected void func_184231_a(double y, boolean onGroundIn, IBlockState state, BlockPos pos) {
    }

    /**
     * The owner key is written only when set; the anchor is saved both as block ints and as exact
     * doubles, and the mode is saved by name rather than ordinal.
     */
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        if (this.ownerUuid != null) {
            compound.func_74778_a("OwnerUuid", this.ownerUuid.toString());
        }

        compound.func_74768_a("AnchorX", this.anchorPos.func_177958_n());
        compound.func_74768_a("AnchorY", this.anchorPos.func_177956_o());
        compound.func_74768_a("AnchorZ", this.anchorPos.func_177952_p());
        compound.func_74780_a("AnchorExactX", this.anchorExactX);
        compound.func_74780_a("AnchorExactY", this.anchorExactY);
        compound.func_74780_a("AnchorExactZ", this.anchorExactZ);
        compound.func_74778_a("SolMode", this.getSolMode().name());
        compound.func_74757_a("DaemonOnline", this.isDaemonOnline());
        compound.func_74757_a("AwarenessProjectionEnabled", this.isAwarenessProjectionEnabled());
        compound.func_74757_a("CarriedByOwner", this.carriedByOwner);
        compound.func_74778_a("SolLoreInventoryVersion", this.solLoreInventoryVersion);
        compound.func_74768_a("MusicDiscDropCooldownTicks", this.musicDiscDropCooldownTicks);
        NBTTagList inventoryTags = new NBTTagList();

        // Only non-empty slots are written, each tagged with its slot index as a byte.
        for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
            ItemStack stack = this.inventory.func_70301_a(i);
            if (!stack.func_190926_b()) {
                NBTTagCompound slotTag = new NBTTagCompound();
                slotTag.func_74774_a("Slot", (byte)i);
                stack.func_77955_b(slotTag);
                inventoryTags.func_74742_a(slotTag);
            }
        }

        compound.func_74782_a("SolInventory", inventoryTags);
    }

    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // A malformed saved UUID leaves the orb without an owner instead of failing the load.
        if (compound.func_74764_b("OwnerUuid")) {
            try {
                this.ownerUuid = UUID.fromString(compound.func_74779_i("OwnerUuid"));
            } catch (IllegalArgumentException ignored) {
                this.ownerUuid = null;
            }
        }

        // Missing anchor keys read as 0, giving the origin anchor that updateStay replaces.
        this.anchorPos = new BlockPos(compound.func_74762_e("AnchorX"), compound.func_74762_e("AnchorY"), compound.func_74762_e("AnchorZ"));
        // Saves without exact coordinates fall back to the centre of the block above the anchor,
        // the same offsets setAnchorPos uses.
        if (compound.func_74764_b("AnchorExactX") && compound.func_74764_b("AnchorExactY") && compound.func_74764_b("AnchorExactZ")) {
            this.anchorExactX = compound.func_74769_h("AnchorExactX");
            this.anchorExactY = compound.func_74769_h("AnchorExactY");
            this.anchorExactZ = compound.func_74769_h("AnchorExactZ");
        } else {
            this.anchorExactX = this.anchorPos.func_177958_n() + 0.5D;
            this.anchorExactY = this.anchorPos.func_177956_o() + 1.0D;
            this.anchorExactZ = this.anchorPos.func_177952_p() + 0.5D;
        }

        // A missing mode key keeps the current synced mode; an unknown name falls back to DORMANT.
        if (compound.func_74764_b("SolMode")) {
            try {
                this.setSolMode(SolMode.valueOf(compound.func_74779_i("SolMode")));
            } catch (IllegalArgumentException ignored) {
                this.setSolMode(SolMode.DORMANT);
            }
        }

        this.setDaemonOnline(compound.func_74767_n("DaemonOnline"));
        // A missing awareness key counts as enabled, matching the registered default.
        this.setAwarenessProjectionEnabled(!compound.func_74764_b("AwarenessProjectionEnabled") || compound.func_74767_n("AwarenessProjectionEnabled"));
        this.carriedByOwner = compound.func_74767_n("CarriedByOwner");
        this.solLoreInventoryVersion = compound.func_74779_i("SolLoreInventoryVersion");
        this.musicDiscDropCooldownTicks = compound.func_74762_e("MusicDiscDropCooldownTicks");

        // Every slot is emptied first so the lore books installed by the constructor do not mix
        // with the saved contents.
        for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
            this.inventory.func_70299_a(i, ItemStack.field_190927_a);
        }

        if (compound.func_150297_b("SolInventory", Constants.NBT.TAG_LIST)) {
            NBTTagList inventoryTags = compound.func_150295_c("SolInventory", Constants.NBT.TAG_COMPOUND);

            for(int i = 0; i < inventoryTags.func_74745_c(); ++i) {
                NBTTagCompound slotTag = inventoryTags.func_150305_b(i);
                // Masking turns the signed byte back into 0..255; slots at or beyond the inventory
                // size are dropped.
                int slot = slotTag.func_74771_c("Slot") & 255;
                if (slot >= 0 && slot < this.inventory.func_70302_i_()) {
                    this.inventory.func_70299_a(slot, new ItemStack(slotTag));
                }
            }
        }

        // Runs after the saved items are restored, so a version mismatch overwrites whatever was
        // saved with the default lore books.
        if (!SolDefaultLoreBooks.VERSION.equals(this.solLoreInventoryVersion)) {
            this.installDefaultLoreInventory();
        }

    }

    /**
     * On failure the version string is left unchanged, so the next load tries the install again;
     * the warning is skipped when no logger is set.
     */
    private void installDefaultLoreInventory() {
        try {
            SolDefaultLoreBooks.replaceInventory(this.inventory);
            this.solLoreInventoryVersion = SolDefaultLoreBooks.VERSION;
        } catch (RuntimeException exc) {
            if (BrisaLioMod.logger != null) {
                BrisaLioMod.logger.warn("Could not install Sol default lore inventory", exc);
            }
        }

    }

    /**
     * Sets the exact anchor and derives anchorPos by flooring, e.g. (10.5,65.0,-2.5) gives block
     * (10,65,-3).
     */
    private void setPreciseAnchor(double x, double y, double z) {
        this.anchorExactX = x;
        this.anchorExactY = y;
        this.anchorExactZ = z;
        this.anchorPos = new BlockPos(x, y, z);
    }

    /**
     * Alternates between two actions: the first click picks the orb up and switches it to STAYING,
     * the next one places it. Both start an 8-update cooldown.
     */
    private void handleStayPlacement(EntityPlayerMP player) {
        this.interactionCooldownTicks = 8;
        if (!this.carriedByOwner) {
            this.carriedByOwner = true;
            this.setSolMode(SolMode.STAYING);
            this.stopAutonomyMotion();
            player.func_145747_a(new TextComponentString("[Sol] Picked up. Right-click a block or empty air to place it."));
            this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_187638_cR, SoundCategory.NEUTRAL, 0.28F, 0.72F);
            this.spawnServerPulse();
        } else {
            // Placement traces the player's look for up to 6 blocks; a block hit places the orb on
            // the touching side of that block, centred horizontally at the block's floor height.
            RayTraceResult trace = player.func_174822_a(6.0D, 1.0F);
            if (trace != null && trace.field_72313_a == net.minecraft.util.math.RayTraceResult.Type.BLOCK && trace.func_178782_a() != null) {
                BlockPos target = trace.func_178782_a().func_177972_a(trace.field_178784_b);
                this.placeCarriedAt(player, target.func_177958_n() + 0.5D, target.func_177956_o(), target.func_177952_p() + 0.5D);
            } else {
                // When the trace misses a block, the orb stays where it hovers in front of the
                // player.
                this.placeCarriedAt(player, this.field_70165_t, this.field_70163_u, this.field_70161_v);
            }

        }
    }

    /**
     * Anchors at the exact point, ends the carry, forces STAYING and teleports there at once so
     * the next stay update has no distance to drift.
     */
    private void placeCarriedAt(EntityPlayerMP player, double x, double y, double z) {
        this.setPreciseAnchor(x, y, z);
        this.carriedByOwner = false;
        this.interactionCooldownTicks = 8;
        this.setSolMode(SolMode.STAYING);
        this.stopAutonomyMotion();
        this.func_70634_a(this.anchorExactX, this.anchorExactY, this.anchorExactZ);
        player.func_145747_a(new TextComponentString("[Sol] Placed."));
        this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_190021_aL, SoundCategory.NEUTRAL, 0.3F, 0.92F);
        this.spawnServerPulse();
    }

    /**
     * Cycles FOLLOWING_PLAYER to STAYING to AUTONOMOUS to FOLLOWING_PLAYER; any other mode, such
     * as DORMANT or ERROR_STATIC, moves to following. Queued build behaviours for the owner and
     * the current autonomy task are cancelled before switching.
     */
    private void cycleInteractionMode(EntityPlayerMP player) {
        // Clearing the cooldown lets a right-click straight after a hit act at once.
        this.interactionCooldownTicks = 0;
        SolMode current = this.getSolMode();
        SolMode nextMode;
        if (current == SolMode.FOLLOWING_PLAYER) {
            nextMode = SolMode.STAYING;
        } else if (current == SolMode.STAYING) {
            nextMode = SolMode.AUTONOMOUS;
        } else {
            nextMode = SolMode.FOLLOWING_PLAYER;
        }

        int cancelledBuilds = 0;
        if (BrisaLioMod.behaviorQueue != null && this.getOwnerUuid() != null) {
            cancelledBuilds = BrisaLioMod.behaviorQueue.cancelFor(this.getOwnerUuid());
        }

        if (BrisaLioMod.autonomyController != null) {
            BrisaLioMod.autonomyController.cancel(this);
        }

        if (cancelledBuilds > 0) {
            player.func_145747_a(new TextComponentString("[Sol] Mode override withdrew " + cancelledBuilds + " active build behavior(s)."));
        }

        if (nextMode == SolMode.STAYING) {
            this.carriedByOwner = false;
            this.setAnchorToCurrentPosition();
            this.stopAutonomyMotion();
            this.setSolMode(SolMode.STAYING);
            player.func_145747_a(new TextComponentString("[Sol] Mode: staying in place."));
        } else if (nextMode == SolMode.AUTONOMOUS && BrisaLioMod.autonomyController != null) {
            this.carriedByOwner = false;
            BrisaLioMod.autonomyController.armFreeRoam(this, player);
        } else {
            this.carriedByOwner = false;
            this.setSolMode(SolMode.FOLLOWING_PLAYER);
            player.func_145747_a(new TextComponentString("[Sol] Mode: following player."));
        }

        this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_190021_aL, SoundCategory.NEUTRAL, 0.35F, 1.12F);
        this.spawnServerPulse();
    }

    /**
     * Aims at a point beside and slightly behind the owner, 1.75 blocks above their feet with a
     * ±0.18 bob. With yaw 0 the target is x+1.05, z+0.75. Nothing happens when the owner is
     * offline or in another dimension.
     */
    private void updateFollow() {
        EntityPlayerMP owner = this.getOwner();
        if (owner != null) {
            if (owner.field_71093_bK != this.field_71093_bK) {
                return;
            }

            // Hover behind and to the side of the owner, bobbing slightly.
            double yaw = Math.toRadians(owner.field_70177_z);
            double targetX = owner.field_70165_t - Math.sin(yaw) * 0.75D + Math.cos(yaw) * 1.05D;
            double targetY = owner.field_70163_u + 1.75D + Math.sin(this.hoverPhase) * 0.18D;
            double targetZ = owner.field_70161_v + Math.cos(yaw) * 0.75D + Math.sin(yaw) * 1.05D;
            double distanceSq = this.func_70092_e(targetX, targetY, targetZ);
            // Beyond 14 blocks (196 squared) the orb teleports and stops; beyond 4 blocks (16
            // squared) it drifts with strength 0.18, closer than that with 0.08.
            if (distanceSq > 196.0D) {
                this.func_70634_a(targetX, targetY, targetZ);
                this.field_70179_y = 0.0D;
                this.field_70181_x = 0.0D;
                this.field_70159_w = 0.0D;
                return;
            }

            this.driftToward(targetX, targetY, targetZ, distanceSq > 16.0D ? 0.18D : 0.08D);
        }
    }

    private void updateStay() {
        // An anchor at the origin counts as unset, so an anchor genuinely placed at block (0,0,0)
        // is replaced by the current position.
        if (this.anchorPos == null || this.anchorPos.equals(BlockPos.field_177992_a)) {
            this.setAnchorToCurrentPosition();
        }

        this.driftToward(this.anchorExactX, this.anchorExactY, this.anchorExactZ, 0.18D);
        // Once within 0.05 blocks (0.0025 squared) the orb snaps onto the exact anchor and stops,
        // which keeps the spring from oscillating around it.
        if (this.func_70092_e(this.anchorExactX, this.anchorExactY, this.anchorExactZ) < 0.0025D) {
            this.func_70107_b(this.anchorExactX, this.anchorExactY, this.anchorExactZ);
            this.field_70179_y = 0.0D;
            this.field_70181_x = 0.0D;
            this.field_70159_w = 0.0D;
            this.field_70133_I = true;
        }

    }

    /**
     * Holds the orb 0.95 blocks along the owner's look vector, at eye height minus 0.35 and tilted
     * by 0.55 of the vertical look, teleporting each update. If the owner is gone or in another
     * dimension, the carry ends and the orb anchors where it is.
     */
    private void updateCarriedByOwner() {
        EntityPlayerMP owner = this.getOwner();
        if (owner != null && owner.field_71093_bK == this.field_71093_bK) {
            Vec3d look = owner.func_70040_Z();
            double targetX = owner.field_70165_t + look.field_72450_a * 0.95D;
            double targetY = owner.field_70163_u + owner.func_70047_e() - 0.35D + look.field_72448_b * 0.55D;
            double targetZ = owner.field_70161_v + look.field_72449_c * 0.95D;
            this.func_70634_a(targetX, targetY, targetZ);
            this.field_70179_y = 0.0D;
            this.field_70181_x = 0.0D;
            this.field_70159_w = 0.0D;
            this.field_70133_I = true;
        } else {
            this.carriedByOwner = false;
            this.setAnchorToCurrentPosition();
        }

    }

    /**
     * Spring step: velocity gains delta times speed, then the total is damped by 0.72. From rest
     * 10 blocks away with speed 0.08 this gives 0.8 × 0.72 = 0.576 blocks per update on that axis.
     */
    private void driftToward(double targetX, double targetY, double targetZ, double speed) {
        double dx = targetX - this.field_70165_t;
        double dy = targetY - this.field_70163_u;
        double dz = targetZ - this.field_70161_v;
        this.field_70159_w += dx * speed;
        this.field_70181_x += dy * speed;
        this.field_70179_y += dz * speed;
        this.field_70159_w *= 0.72D;
        this.field_70181_x *= 0.72D;
        this.field_70179_y *= 0.72D;
        this.field_70133_I = true;
    }

    /**
     * Finds the owner among online players by UUID; null without an owner, without a server, or
     * when the owner is offline.
     */
    private EntityPlayerMP getOwner() {
        if (this.ownerUuid != null && this.field_70170_p.func_73046_m() != null) {
            return this.field_70170_p.func_73046_m().func_184103_al().func_177451_a(this.ownerUuid);
        }

        return null;
    }

    /**
     * Turns toward the closest player of any kind within 8 blocks of the bounding box, not only
     * the owner; the -90 offset converts the atan2 angle to the entity's yaw convention.
     */
    private void faceNearbyPlayer() {
        List<EntityPlayer> players = this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(8.0D));
        EntityPlayer target = null;
        double best = Double.MAX_VALUE;

        for(EntityPlayer player : players) {
            double distance = this.func_70068_e(player);
            if (distance < best) {
                best = distance;
                target = player;
            }
        }

        if (target != null) {
            double dx = target.field_70165_t - this.field_70165_t;
            double dz = target.field_70161_v - this.field_70161_v;
            double dy = target.field_70163_u + target.func_70047_e() - (this.field_70163_u + this.func_70047_e());
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            this.field_70177_z = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            this.field_70125_A = (float)(-(Math.atan2(dy, horizontal) * 180.0D / Math.PI));
            this.field_70761_aq = this.field_70177_z;
        }
    }

    private void spawnClientParticles() {
        // About one update in four spawns a single particle on a ring 0.32 to 0.50 blocks wide
        // around the orb.
        if (this.field_70146_Z.nextInt(4) == 0) {
            double r = 0.32D + this.field_70146_Z.nextDouble() * 0.18D;
            double a = this.field_70146_Z.nextDouble() * Math.PI * 2.0D;
            this.field_70170_p.func_175688_a(this.field_70146_Z.nextBoolean() ? EnumParticleTypes.PORTAL : EnumParticleTypes.SMOKE_NORMAL, this.field_70165_t + Math.cos(a) * r, this.field_70163_u + 0.25D + this.field_70146_Z.nextDouble() * 0.35D, this.field_70161_v + Math.sin(a) * r, 0.0D, 0.01D, 0.0D);
        }

    }

    public void spawnServerPulse() {
        // Gated by the particle config; the instanceof check confines the burst of 8 particles to
        // server worlds.
        if (BrisaLioMod.config.particleEffects && this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, this.field_70165_t, this.field_70163_u + 0.35D, this.field_70161_v, 8, 0.35D, 0.25D, 0.35D, 0.02D);
        }

    }

    /**
     * Scans at most once every 20 updates for dropped items within 2.25 blocks of the bounding box
     * and stores those that count as books.
     */
    private void collectNearbyBooks() {
        if (this.bookScanCooldownTicks > 0) {
            return;
        }

        this.bookScanCooldownTicks = BOOK_SCAN_INTERVAL_TICKS;
        List<EntityItem> droppedItems = this.field_70170_p.func_72872_a(EntityItem.class, this.func_174813_aQ().func_186662_g(2.25D));

        for(EntityItem droppedItem : droppedItems) {
            if (droppedItem.field_70128_L) {
                continue;
            }

            ItemStack stack = droppedItem.func_92059_d();
            if (!this.isIngestibleBook(stack)) {
                continue;
            }

            // Snapshot of the dropped stack before storing, used for the count comparison and for
            // everything reported afterwards.
            ItemStack before = stack.func_77946_l();
            ItemStack remaining = this.storeInInventory(stack);
            int remainingCount = remaining.func_190926_b() ? 0 : remaining.func_190916_E();
            // Acts only when at least one item moved; the dropped entity is removed when
            // everything fit, or shrunk to the leftover otherwise.
            if (before.func_190916_E() > remainingCount) {
                if (remaining.func_190926_b()) {
                    droppedItem.func_70106_y();
                } else {
                    droppedItem.func_92058_a(remaining);
                }

                this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_187638_cR, SoundCategory.NEUTRAL, 0.25F, 0.55F);
                this.spawnServerPulse();
                // Recording the new count before notifying stops the periodic inventory scan from
                // reporting the same book again.
                this.rememberReasonBookPresence(before);
                // The archive receives the book whatever its source, but its contents are acted on
                // only when the thrower is online and allowed to control the orb.
                this.notifyBookIngested(this.getOwner(), before, "dropped book", this.canActOnDroppedBook(droppedItem));
                BrisaLioMod.logger.info("Sol ingested dropped book item {}", this.itemName(before));
            }
        }

    }

    private void maybeDropMusicDisc() {
        if (BrisaLioMod.config.solDiscDrops) {
            // A zero or negative cooldown only starts a new countdown, so the first disc waits a
            // full interval after enabling or spawning.
            if (this.musicDiscDropCooldownTicks <= 0) {
                this.resetMusicDiscDropCooldown();
            } else {
                --this.musicDiscDropCooldownTicks;
                if (this.musicDiscDropCooldownTicks <= 0) {
                    ItemStack stack = SolItems.randomSolRecord(this.field_70146_Z);
                    EntityItem item = new EntityItem(this.field_70170_p, this.field_70165_t, this.field_70163_u + 0.18D, this.field_70161_v, stack);
                    item.field_70159_w = (this.field_70146_Z.nextDouble() - 0.5D) * 0.08D;
                    item.field_70181_x = 0.08D + this.field_70146_Z.nextDouble() * 0.04D;
                    item.field_70179_y = (this.field_70146_Z.nextDouble() - 0.5D) * 0.08D;
                    this.field_70170_p.func_72838_d(item);
                    this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_187629_cO, SoundCategory.NEUTRAL, 0.35F, 1.7F);
                    this.spawnServerPulse();
                    BrisaLioMod.logger.info("Sol shed music disc {}", this.itemName(stack));
                    this.resetMusicDiscDropCooldown();
                }
            }
        }
    }

    private void resetMusicDiscDropCooldown() {
        int jitter = Math.max(0, BrisaLioMod.config.solDiscDropJitterTicks);
        // Interval is the configured minimum plus 0..jitter inclusive, e.g. a minimum of 100 and
        // jitter of 20 gives 100 to 120 updates; negative jitter counts as none.
        this.musicDiscDropCooldownTicks = BrisaLioMod.config.solDiscDropMinIntervalTicks + (jitter == 0 ? 0 : this.field_70146_Z.nextInt(jitter + 1));
    }

    private void storeHeldBook(EntityPlayerMP player, EnumHand hand, ItemStack held) {
        ItemStack before = held.func_77946_l();
        // The advancement is granted before storing, so a reason-like book earns it even when the
        // inventory is full.
        if (SolReasonBook.isReasonLikeBook(before)) {
            SolAdvancements.grant(player, SolAdvancements.REASON_IN_HAND);
        }

        ItemStack remaining = this.storeInInventory(held);
        int remainingCount = remaining.func_190926_b() ? 0 : remaining.func_190916_E();
        // Nothing moved, so the held stack is left untouched and only the full message is sent.
        if (before.func_190916_E() <= remainingCount) {
            player.func_145747_a(new TextComponentString("[Sol] The inventory beneath the surface is full."));
        } else {
            // The hand receives the leftover, which is an empty stack when everything fit.
            player.func_184611_a(hand, remaining);
            this.field_70170_p.func_184133_a(null, this.func_180425_c(), SoundEvents.field_187638_cR, SoundCategory.NEUTRAL, 0.28F, 0.52F);
            this.spawnServerPulse();
            this.rememberReasonBookPresence(before);
            this.notifyBookIngested(player, before, "inventory book");
        }
    }

    /**
     * Returns what did not fit; the incoming stack itself is not changed because all work happens
     * on a copy. Null or empty input returns an empty stack.
     */
    private ItemStack storeInInventory(ItemStack incoming) {
        if (incoming != null && !incoming.func_190926_b()) {
            ItemStack remaining = incoming.func_77946_l();

            // Top up matching stacks first, then fill empty slots.
            for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
                ItemStack existing = this.inventory.func_70301_a(i);
                if (!existing.func_190926_b() && this.canMerge(existing, remaining)) {
                    // Room in a slot is capped by both the stack's own limit and the inventory's
                    // limit. For example, 10 books arriving at a slot with 60 and a limit of 64
                    // move 4 here; the other 6 go to the first empty slot below.
                    int limit = Math.min(existing.func_77976_d(), this.inventory.func_70297_j_());
                    int space = limit - existing.func_190916_E();
                    if (space > 0) {
                        int moved = Math.min(space, remaining.func_190916_E());
                        existing.func_190917_f(moved);
                        remaining.func_190918_g(moved);
                        this.inventory.func_70296_d();
                        if (remaining.func_190926_b()) {
                            return ItemStack.field_190927_a;
                        }
                    }
                }
            }

            for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
                if (this.inventory.func_70301_a(i).func_190926_b()) {
                    int limit = Math.min(remaining.func_77976_d(), this.inventory.func_70297_j_());
                    int moved = Math.min(limit, remaining.func_190916_E());
                    ItemStack placed = remaining.func_77946_l();
                    placed.func_190920_e(moved);
                    this.inventory.func_70299_a(i, placed);
                    remaining.func_190918_g(moved);
                    this.inventory.func_70296_d();
                    if (remaining.func_190926_b()) {
                        return ItemStack.field_190927_a;
                    }
                }
            }

            return remaining;
        } else {
            return ItemStack.field_190927_a;
        }
    }

    private boolean canMerge(ItemStack left, ItemStack right) {
        // Requires both stacks to be non-empty and to pass both ItemStack equality checks, on item
        // and on tag data, so books with different contents do not merge.
        return !left.func_190926_b() && !right.func_190926_b() && ItemStack.func_179545_c(left, right) && ItemStack.func_77970_a(left, right);
    }

    private boolean isIngestibleBook(ItemStack stack) {
        if (stack != null && !stack.func_190926_b()) {
            Item item = stack.func_77973_b();
            // Only these four vanilla item types count as books for storing and pickup.
            return item == Items.field_151122_aG || item == Items.field_151164_bB || item == Items.field_151099_bA || item == Items.field_151134_bR;
        } else {
            return false;
        }
    }

    /**
     * Looks up the thrower's name among online players; no thrower, no server, an offline thrower
     * or missing control permission all give false.
     */
    private boolean canActOnDroppedBook(EntityItem droppedItem) {
        String thrower = droppedItem.func_145800_j();
        if (thrower == null || thrower.isEmpty() || this.field_70170_p.func_73046_m() == null) {
            return false;
        }

        EntityPlayerMP dropper = this.field_70170_p.func_73046_m().func_184103_al().func_152612_a(thrower);
        return dropper != null && PermissionUtil.canControlOrb(dropper, this);
    }

    private void notifyBookIngested(@Nullable EntityPlayerMP player, ItemStack stack, String sourceType) {
        this.notifyBookIngested(player, stack, sourceType, true);
    }

    private void notifyBookIngested(@Nullable EntityPlayerMP player, ItemStack stack, String sourceType, boolean actOnContents) {
        // Falls back to the owner as the target, but chat messages below go only to an explicitly
        // given player.
        EntityPlayerMP target = player == null ? this.getOwner() : player;
        boolean reasonBook = SolReasonBook.isReasonBook(stack);
        SolArchive.BookIngestResult archiveResult = null;
        if (BrisaLioMod.archive != null) {
            // Archiving happens whenever an archive exists, even when contents are not acted on.
            archiveResult = BrisaLioMod.archive.ingestBook(stack, sourceType, target, this, false);
        }

        if (player != null) {
            if (archiveResult != null && archiveResult.duplicate) {
                player.func_145747_a(new TextComponentString("[Sol] The book is already in the archive: " + archiveResult.id + "."));
            } else {
                player.func_145747_a(new TextComponentString("[Sol] The book passes beneath the surface."));
            }
        }

        // Acts on contents unless the archive reports a duplicate; reason books replay even as
        // duplicates, while a duplicate plain book is skipped.
        if (actOnContents && (archiveResult == null || !archiveResult.duplicate || reasonBook)) {
            if (reasonBook) {
                this.replayReasonBook(target, stack, sourceType);
            } else {
                // A non-reason book can both run as a script through a console and be sent to the
                // daemon; both need a target player.
                if (target != null && SolScriptText.isExplicitScript(stack)) {
                    this.runSolScriptThroughNearestConsole(target, stack, sourceType);
                }

                if (BrisaLioMod.daemonClient != null && target != null) {
                    String summary = BrisaLioMod.archive == null ? this.describeBook(stack) : BrisaLioMod.archive.daemonBookSummary(stack, sourceType);
                    BrisaLioMod.daemonClient.sendEvent(target, this, "book_ingested", summary);
                }
            }
        }
    }

    /**
     * A true return means the chat message was consumed as a replay request, even when no reason
     * book was held.
     */
    public boolean tryHandleReasonBookPrompt(EntityPlayerMP player, String message) {
        if (!SolReasonBook.isReplayRequest(message)) {
            return false;
        } else {
            ItemStack stack = SolReasonBook.heldReasonBook(player);
            if (stack.func_190926_b()) {
                player.func_145747_a(new TextComponentString("[Sol] Hold the reusable reason book you want me to rebuild."));
            } else {
                this.replayReasonBook(player, stack, "held reason book prompt");
            }

            return true;
        }
    }

    /**
     * Takes the current counts as the baseline on the server, so books already in the inventory
     * are not reported by the next scan.
     */
    public void primeReasonBookInventory() {
        if (!this.field_70170_p.field_72995_K) {
            this.observedReasonBookCounts.clear();
            this.observedReasonBookCounts.putAll(this.currentReasonBookCounts());
            this.reasonBookInventoryPrimed = true;
        }
    }

    public void processReasonBookInventory(@Nullable EntityPlayerMP player) {
        this.processReasonBookInventory(player, false);
    }

    public void processReasonBookInventoryNow(@Nullable EntityPlayerMP player) {
        this.processReasonBookInventory(player, true);
    }

    private void processReasonBookInventory(@Nullable EntityPlayerMP player, boolean immediate) {
        // Runs every 10 updates, or at once for the immediate variant; the first run after
        // construction only records a baseline.
        if (!this.field_70170_p.field_72995_K && (immediate || this.field_70173_aa % 10 == 0)) {
            Map<String, Integer> current = this.currentReasonBookCounts();
            if (!this.reasonBookInventoryPrimed) {
                this.observedReasonBookCounts.clear();
                this.observedReasonBookCounts.putAll(current);
                this.reasonBookInventoryPrimed = true;
            } else {
                EntityPlayerMP target = player == null ? this.getOwner() : player;
                Set<String> handled = new HashSet<String>();

                // Report each reason book whose count grew since the last scan, once per key.
                for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
                    ItemStack stack = this.inventory.func_70301_a(i);
                    String key = SolReasonBook.inventoryKey(stack);
                    int before = key.isEmpty() || !this.observedReasonBookCounts.containsKey(key) ? 0 : this.observedReasonBookCounts.get(key);
                    int after = key.isEmpty() || !current.containsKey(key) ? 0 : current.get(key);
                    if (!key.isEmpty() && after > before && handled.add(key)) {
                        this.notifyBookIngested(target, stack.func_77946_l(), "Sol inventory slot");
                    }
                }

                // The new counts replace the baseline whether or not anything was reported.
                this.observedReasonBookCounts.clear();
                this.observedReasonBookCounts.putAll(current);
            }
        }
    }

    /**
     * Sums stack sizes per reason-book key across all slots; stacks with an empty key are ignored.
     */
    private Map<String, Integer> currentReasonBookCounts() {
        Map<String, Integer> counts = new HashMap<String, Integer>();

        for(int i = 0; i < this.inventory.func_70302_i_(); ++i) {
            ItemStack stack = this.inventory.func_70301_a(i);
            String key = SolReasonBook.inventoryKey(stack);
            if (!key.isEmpty()) {
                Integer count = counts.get(key);
                counts.put(key, (count == null ? 0 : count) + stack.func_190916_E());
            }
        }

        return counts;
    }

    /**
     * Sets the remembered count for this book's key to its current total, so a book just stored
     * shows no growth in the next scan.
     */
    private void rememberReasonBookPresence(ItemStack stack) {
        String key = SolReasonBook.inventoryKey(stack);
        if (!key.isEmpty()) {
            Map<String, Integer> current = this.currentReasonBookCounts();
            Integer count = current.get(key);
            this.observedReasonBookCounts.put(key, count == null ? 0 : count);
        }
    }

    private void replayReasonBook(@Nullable EntityPlayerMP player, ItemStack stack, String sourceType) {
        // Without a player there is nobody to grant or message, so the replay is skipped silently.
        if (player == null) {
            return;
        }

        SolAdvancements.grant(player, SolAdvancements.REASON_IN_HAND);
        if (BrisaLioMod.structureBuilder != null && this.field_70170_p instanceof WorldServer) {
            SolStructureBuilder.BuildResult result = BrisaLioMod.structureBuilder.replayReasonBook((WorldServer)this.field_70170_p, player, this, stack);
            player.func_145747_a(new TextComponentString("[Sol] Reason book " + sourceType + ": " + result.message));
        } else {
            player.func_145747_a(new TextComponentString("[Sol] The structure builder is unavailable."));
        }

    }

    private boolean runSolScriptThroughNearestConsole(EntityPlayerMP player, ItemStack stack, String sourceType) {
        if (player != null && stack != null && !stack.func_190926_b()) {
            // Only a console within 16 blocks of the orb is used; the result is reported to the
            // player as chat.
            TileEntitySyzygyConsole console = SolScriptEngine.findNearestConsole(this.field_70170_p, this.func_180425_c(), 16);
            if (console == null) {
                player.func_145747_a(new TextComponentString("[Sol] No Syzygy Console is listening nearby."));
                return false;
            } else {
                boolean ran = console.runScriptFromStack(stack, player, "Sol " + sourceType);
                if (!ran) {
                    player.func_145747_a(new TextComponentString("[Sol] That item contains no explicit SolScript."));
                }

                return ran;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the prompt text from the display name, registry name, title, author and up to 6
     * pages. Page appending stops once the running length reaches the cap, and the final string is
     * cut to MAX_BOOK_EVENT_CHARS, so a page crossing the limit is truncated.
     */
    private String describeBook(ItemStack stack) {
        StringBuilder builder = new StringBuilder();
        StringBuilder bookText = new StringBuilder();
        builder.append("Treat this ingested book as a player prompt. Respond in chat. Item: ");
        builder.append(stack.func_82833_r());
        builder.append(" (");
        builder.append(this.itemName(stack));
        builder.append(").");
        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null) {
            if (tag.func_74764_b("title")) {
                builder.append(" Title: ").append(this.cleanBookText(tag.func_74779_i("title"))).append(".");
            }

            if (tag.func_74764_b("author")) {
                builder.append(" Author: ").append(this.cleanBookText(tag.func_74779_i("author"))).append(".");
            }

            if (tag.func_150297_b("pages", Constants.NBT.TAG_LIST)) {
                NBTTagList pages = tag.func_150295_c("pages", Constants.NBT.TAG_STRING);
                int maxPages = Math.min(pages.func_74745_c(), 6);

                for(int i = 0; i < maxPages; ++i) {
                    bookText.append(" Page ").append(i + 1).append(": ");
                    bookText.append(this.cleanBookText(this.readPageText(pages.func_150307_f(i))));
                    bookText.append(".");
                    if (builder.length() + bookText.length() >= MAX_BOOK_EVENT_CHARS) {
                        break;
                    }
                }
            }
        }

        // The label is appended even when no page text was collected, so the summary always ends
        // with the book-text section.
        if (bookText.length() > 0) {
            builder.append(" Book text: ").append(bookText);
        } else {
            builder.append(" Book text: ");
        }

        String text = builder.toString();
        return text.length() <= MAX_BOOK_EVENT_CHARS ? text : text.substring(0, MAX_BOOK_EVENT_CHARS);
    }

    /**
     * Pages may hold serialized text components or plain text; parsing yields the unformatted
     * text, and a null result or a parse error falls back to the raw string. Blank pages give an
     * empty string.
     */
    private String readPageText(String rawPage) {
        if (rawPage != null && !rawPage.trim().isEmpty()) {
            try {
                ITextComponent component = ITextComponent.Serializer.func_150699_a(rawPage);
                return component == null ? rawPage : component.func_150260_c();
            } catch (RuntimeException e) {
                return rawPage;
            }
        } else {
            return "";
        }
    }

    /**
     * Flattens line breaks and tabs to spaces so each field stays on one line of the summary; null
     * becomes an empty string.
     */
    private String cleanBookText(String text) {
        if (text == null) {
            return "";
        } else {
            return text.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ').trim();
        }
    }

    /**
     * Returns the item's registry name, or the fixed air name for a null, empty or unregistered
     * stack.
     */
    private String itemName(ItemStack stack) {
        return stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null ? stack.func_77973_b().getRegistryName().toString() : "minecraft:air";
    }
}

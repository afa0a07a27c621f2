/*
 * Lets the user browse stored panorama captures, pick one, preview it on the title screen, reset,
 * delete it or change the capture resolution. Captures come from PanoramaStorage into captures,
 * the search box narrows them into filteredCaptures, and page picks a window of three that
 * rebuildTiles turns into Tile records, each pairing an invisible click widget with a preview
 * texture. render draws those tiles itself, and clicking one only records it in selected, which
 * the preview and delete buttons then act on. Each tile rebuild and the screen's removal release
 * the previous preview textures.
 */
package com.mivivio.betterpanorama.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mivivio.betterpanorama.BetterPanorama;
import com.mivivio.betterpanorama.config.PanoramaConfig;
import com.mivivio.betterpanorama.config.ResolutionPreset;
import com.mivivio.betterpanorama.storage.PanoramaEntry;
import com.mivivio.betterpanorama.storage.PanoramaStorage;
import com.mivivio.betterpanorama.title.PanoramaTitleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class PanoramaBrowserScreen extends Screen {
    private static final int TILES_PER_PAGE = 3;
    private static final int TILE_SIZE = 118;
    private static final int TILE_GAP = 18;

    /**
     * Not final because onPanoramaStateChanged may swap a title-screen parent for a new instance.
     */
    private Screen parent;
    private final List<Tile> tiles = new ArrayList<>();

    /**
     * Both start as empty immutable lists so render and paging work before the first refresh.
     */
    private List<PanoramaEntry> captures = List.of();
    private List<PanoramaEntry> filteredCaptures = List.of();
    private int page;

    private EditBox searchBox;
    private PanoramaEntry selected;

    public PanoramaBrowserScreen(Screen parent) {
        super(Component.translatable("screen.betterpanorama.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Runs before any widget exists, so applyFilter sees no search box and uses an empty
        // query, showing every capture.
        this.refreshCaptures();

        this.searchBox = new EditBox(this.font, 20, 52, 180, 20, Component.translatable("screen.betterpanorama.search"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setHint(Component.translatable("screen.betterpanorama.search_hint"));
        this.searchBox.setResponder(this::applyFilter);
        this.addRenderableWidget(this.searchBox);

        final int y = this.height - 52;
        int x = 20;
        Component backLabel = Component.translatable("gui.back");
        Component folderLabel = Component.translatable("button.betterpanorama.folder");
        Component refreshLabel = Component.translatable("button.betterpanorama.refresh");
        Component setLabel = Component.translatable("button.betterpanorama.preview");
        Component resetLabel = Component.translatable("button.betterpanorama.reset");
        Component deleteLabel = Component.translatable("button.betterpanorama.delete");
        final int buttonWidth = footerButtonWidth(backLabel, folderLabel, refreshLabel, setLabel, resetLabel, deleteLabel);

        x = this.addFooterButton(x, y, buttonWidth, backLabel,
            button -> this.onClose());
        x = this.addFooterButton(x, y, buttonWidth, folderLabel,
            button -> PanoramaStorage.openPanoramaFolder(this.minecraft));
        x = this.addFooterButton(x, y, buttonWidth, refreshLabel,
            button -> this.refreshCaptures());
        this.addFooterButton(x, y, buttonWidth, setLabel,
            button -> this.previewSelected());

        // The second footer row sits 24 pixels below the first and starts again at the left
        // margin.
        x = 20;
        int y2 = this.height - 28;
        x = this.addFooterButton(x, y2, buttonWidth, resetLabel,
            button -> PanoramaTitleManager.reset(this.minecraft));
        this.addFooterButton(x, y2, buttonWidth, deleteLabel,
            button -> this.deleteSelected());

        int navButtonWidth = 20;
        // The two 20-pixel page buttons sit at the bottom right, 4 pixels apart with 8 pixels to
        // the screen edge.
        int firstPageX = this.width - navButtonWidth * 2 - 12;
        int secondPageX = this.width - navButtonWidth - 8;
        int navY = this.height - 28;

        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> this.changePage(-1))
            .bounds(firstPageX, navY, navButtonWidth, navButtonWidth)
            .build());
        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> this.changePage(1))
            .bounds(secondPageX, navY, navButtonWidth, navButtonWidth)
            .build());

        int cyclerWidth = Math.min(190, this.width - 40);
        // Changing the preset saves to the config at once; the initial value is the stored
        // setting.
        this.addRenderableWidget(CycleButton.builder((ResolutionPreset preset) -> preset.label())
            .withValues(ResolutionPreset.values())
            .withInitialValue(PanoramaConfig.get().resolutionPreset())
            .create(this.width - cyclerWidth - 20, 20, cyclerWidth, 20,
                Component.translatable("screen.betterpanorama.resolution"),
                (cycleButton, value) -> PanoramaConfig.get().setResolutionPreset(value)));

        this.rebuildTiles();
    }

    private int footerButtonWidth(Component... labels) {
        // Width is the widest label plus 16 pixels of padding, never below 72 or above 118; a
        // label 90 pixels wide gives 106.
        int buttonWidth = 72;
        for (Component label : labels) {
            buttonWidth = Math.max(buttonWidth, this.font.width(label) + 16);
        }
        return Math.min(buttonWidth, 118);
    }

    private int addFooterButton(int x, int y, int width, Component label, Button.OnPress action) {
        this.addRenderableWidget(Button.builder(label, action)
            .bounds(x, y, width, 20)
            .build());
        // Returns the next button's x, leaving a 4-pixel gap.
        return x + width + 4;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void removed() {
        // Releases the preview textures whenever this screen is closed or replaced.
        this.destroyTiles();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        graphics.drawString(this.font, this.title, 20, 20, 0xFFFFFF, true);
        graphics.drawString(this.font, Component.translatable("screen.betterpanorama.subtitle"), 20, 36, 0xAFAFAF, true);

        if (this.tiles.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("screen.betterpanorama.empty"), 20, 90, 0xAFAFAF, true);
        } else {
            for (Tile tile : this.tiles) {
                this.drawTile(graphics, tile);
            }
        }

        // Integer division gives the last zero-based page: 7 captures give (7-1)/3 = 2, shown as
        // page 3 of 3; with none, -1/3 truncates to 0.
        int lastPage = Math.max(0, (this.filteredCaptures.size() - 1) / TILES_PER_PAGE);
        // The counter only appears when there is more than one page.
        if (this.filteredCaptures.size() > TILES_PER_PAGE) {
            Component pageText = Component.translatable("screen.betterpanorama.page", this.page + 1, lastPage + 1);
            int textWidth = this.font.width(pageText);
            graphics.drawString(this.font, pageText, this.width - 60 - textWidth, this.height - 24, 0xAFAFAF, false);
        }
    }

    private void drawTile(GuiGraphics graphics, Tile tile) {
        boolean active = PanoramaTitleManager.isActive(tile.entry);
        // Active wins over selection, so an active tile keeps its bright green border even when
        // selected.
        int border = active ? 0xFF55CC55 : tile.entry == this.selected ? 0xFF88BB66 : 0xFFFFFFFF;
        int x = tile.x;
        int y = tile.y;

        // Dark background first, then four one-pixel border strips along the edges.
        graphics.fill(x, y, x + TILE_SIZE, y + TILE_SIZE, 0xFF1A1A1A);
        graphics.fill(x, y, x + TILE_SIZE, y + 1, border);
        graphics.fill(x, y + TILE_SIZE - 1, x + TILE_SIZE, y + TILE_SIZE, border);
        graphics.fill(x, y, x + 1, y + TILE_SIZE, border);
        graphics.fill(x + TILE_SIZE - 1, y, x + TILE_SIZE, y + TILE_SIZE, border);

        if (tile.textureId != null) {
            int inset = 4;
            int previewX = x + inset;
            int previewY = y + inset;
            int previewRight = x + TILE_SIZE - inset;
            int previewBottom = y + TILE_SIZE - inset;
            int previewSize = TILE_SIZE - inset * 2;

            // The scissor confines the preview to the 110-pixel square inside a 4-pixel inset;
            // passing the texture's real size makes texels map one to one from its top-left corner
            // rather than scaling the whole image.
            graphics.enableScissor(previewX, previewY, previewRight, previewBottom);
            graphics.blit(tile.textureId, previewX, previewY, 0.0F, 0.0F, previewSize, previewSize, tile.textureWidth, tile.textureHeight);
            graphics.disableScissor();
        }

        // Date and active badge are drawn below the tile, outside its clickable square.
        graphics.drawString(this.font, Component.literal(tile.entry.friendlyDate()), x, y + TILE_SIZE + 6, 0xFFFFFF, false);
        if (active) {
            graphics.drawString(this.font, Component.translatable("screen.betterpanorama.active_badge"), x, y + TILE_SIZE + 16, 0xFF55CC55, false);
        }
    }

    private void refreshCaptures() {
        this.captures = PanoramaStorage.listPanoramas(this.minecraft);
        this.applyFilter(this.searchBox == null ? "" : this.searchBox.getValue());
        this.page = 0;
        this.rebuildTiles();
    }

    private void applyFilter(String query) {
        // Matching is case-insensitive and ignores surrounding spaces, against either the display
        // name or the friendly date; a blank query keeps the full list.
        String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            this.filteredCaptures = this.captures;
        } else {
            this.filteredCaptures = this.captures.stream()
                .filter(entry -> entry.displayName().toLowerCase(Locale.ROOT).contains(normalized)
                    || entry.friendlyDate().toLowerCase(Locale.ROOT).contains(normalized))
                .toList();
        }

        // A new filter returns to the first page so the page index cannot point past a shorter
        // list.
        this.page = 0;
        this.rebuildTiles();
    }

    private void changePage(int delta) {
        int maxPage = Math.max(0, (this.filteredCaptures.size() - 1) / TILES_PER_PAGE);
        // Clamped to 0..maxPage, so pressing < on the first page or > on the last keeps the page
        // but still rebuilds the tiles.
        this.page = Math.max(0, Math.min(maxPage, this.page + delta));
        this.rebuildTiles();
    }

    private void rebuildTiles() {
        this.destroyTiles();

        int start = this.page * TILES_PER_PAGE;
        int end = Math.min(start + TILES_PER_PAGE, this.filteredCaptures.size());
        // Three 118-pixel tiles with two 18-pixel gaps span 390 pixels; on an 854-wide screen they
        // start at x 232, and never left of 20.
        int tilesWidth = TILES_PER_PAGE * TILE_SIZE + (TILES_PER_PAGE - 1) * TILE_GAP;
        int startX = Math.max(20, (this.width - tilesWidth) / 2);
        int startY = 82;

        for (int visibleIndex = 0; visibleIndex < end - start; visibleIndex++) {
            int entryIndex = start + visibleIndex;
            int x = startX + visibleIndex * (TILE_SIZE + TILE_GAP);
            int y = startY;
            PanoramaEntry entry = this.filteredCaptures.get(entryIndex);

            // The hitbox draws nothing and narrates nothing, since drawTile paints the tile; it
            // only receives clicks on the tile's square.
            AbstractWidget widget = new AbstractWidget(x, y, TILE_SIZE, TILE_SIZE, Component.empty()) {
                @Override
                protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                }

                @Override
                public void onClick(double mouseX, double mouseY) {
                    // entry is captured per tile, so each click selects that tile's capture.
                    PanoramaBrowserScreen.this.selectCapture(entry);
                }

                @Override
                public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
                }
            };

            this.addRenderableWidget(widget);
            // A capture without a usable preview gets a null texture id, and drawTile then shows
            // only the frame.
            TileTexture tileTexture = this.loadTileTexture(entry);
            this.tiles.add(new Tile(entry, widget, tileTexture.id(), tileTexture.width(), tileTexture.height(), x, y));
        }
    }

    private void selectCapture(PanoramaEntry capture) {
        this.selected = capture;
    }

    public void onPanoramaStateChanged() {
        // A title-screen parent is replaced by a new instance so closing returns to one built
        // after the change; other parents are kept, and the tiles and their textures are rebuilt.
        if (this.parent instanceof TitleScreen) {
            this.parent = new TitleScreen();
        }
        this.rebuildTiles();
    }

    private void previewSelected() {
        if (this.selected == null) {
            return;
        }

        PanoramaTitleManager.preview(this.minecraft, this.selected);
    }

    private void deleteSelected() {
        if (this.selected == null) {
            return;
        }

        // Copied to a local because the confirm callback runs later, after the dialog has replaced
        // this screen.
        PanoramaEntry selectedEntry = this.selected;
        this.minecraft.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                // An active panorama is reset on the title screen before its file is deleted.
                if (PanoramaTitleManager.isActive(selectedEntry)) {
                    PanoramaTitleManager.reset(this.minecraft);
                }
                PanoramaStorage.deletePanorama(selectedEntry);
                if (selectedEntry.equals(this.selected)) {
                    this.selected = null;
                }
            }

            // Whether confirmed or cancelled, a fresh browser with the same parent opens, and its
            // init re-lists the captures.
            this.minecraft.setScreen(new PanoramaBrowserScreen(this.parent));
        }, Component.translatable("screen.betterpanorama.delete_title"),
            Component.translatable("screen.betterpanorama.delete_body", selectedEntry.friendlyDate())));
    }

    private TileTexture loadTileTexture(PanoramaEntry entry) {
        // Prefers the zip's icon.png and falls back to the first cube face; with neither, the
        // result is TileTexture.EMPTY.
        String entryName = "icon.png";
        // try-with-resources accepts a null stream and simply skips closing it.
        try (InputStream inputStream = this.openPreview(entry, entryName)) {
            if (inputStream == null) {
                entryName = "panorama_0.png";
                try (InputStream fallback = this.openPreview(entry, entryName)) {
                    return fallback == null ? TileTexture.EMPTY : this.registerTexture(entry, entryName, fallback);
                }
            }

            return this.registerTexture(entry, entryName, inputStream);
        } catch (IOException e) {
            BetterPanorama.LOGGER.warn("Failed to load preview for {}", entry.fileName(), e);
            return TileTexture.EMPTY;
        }
    }

    private InputStream openPreview(PanoramaEntry entry, String entryName) {
        try {
            return PanoramaStorage.openZipEntry(entry, entryName);
        } catch (IOException ignored) {
            return null;
        }
    }

    private TileTexture registerTexture(PanoramaEntry entry, String entryName, InputStream inputStream) throws IOException {
        NativeImage image = NativeImage.read(inputStream);
        int width = image.getWidth();
        int height = image.getHeight();
        // Built from the file and entry names: Sky.zip and icon.png give preview/sky_zip/icon_png.
        String path = "preview/" + sanitize(entry.fileName()) + "/" + sanitize(entryName);
        ResourceLocation textureId = PreviewTextures.register(this.minecraft, path, image);
        return new TileTexture(textureId, width, height);
    }

    private static String sanitize(String value) {
        // Dots and colons become underscores and letters lowercase, since resource location paths
        // must be lowercase and a colon would split off a namespace.
        return value.replace('.', '_')
            .replace(':', '_')
            .toLowerCase(Locale.ROOT);
    }

    private void destroyTiles() {
        for (Tile tile : this.tiles) {
            // Removes each hitbox from the screen and releases each registered texture, so paging
            // does not keep earlier previews loaded.
            this.removeWidget(tile.hitbox);
            if (tile.textureId != null) {
                this.minecraft.getTextureManager().release(tile.textureId);
            }
        }
        this.tiles.clear();
    }

    /**
     * x and y repeat the hitbox position for drawing.
     */
    private record Tile(PanoramaEntry entry, AbstractWidget hitbox, ResourceLocation textureId,
                        int textureWidth, int textureHeight, int x, int y) {
    }

    private record TileTexture(ResourceLocation id, int width, int height) {
        /**
         * A null id marks a capture with no usable preview.
         */
        private static final TileTexture EMPTY = new TileTexture(null, 0, 0);
    }
}
